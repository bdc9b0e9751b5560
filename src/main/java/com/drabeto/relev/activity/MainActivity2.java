/*
 * Builds the home screen as a three-tab FragmentTabHost in which tab i takes its fragment class,
 * icon and label from index i of mFragmentArray, mImageArray and the title list. Touching a tab
 * swaps the title-bar text and the right button, and the right button opens CaptureActivity. While
 * the tabs are set up, it also asks the server for the latest version code. When that code is
 * higher than the installed one, it fills VanchApplication.versionInfo and shows
 * UpdateVersionDialog. A second back press within two seconds closes the shared Bluetooth GATT,
 * finishes every collected activity and ends the process.
 */
package com.drabeto.relev.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeto.relev.base.BaseActivity;
import com.drabeto.relev.base.VanchApplication;
import com.drabeto.relev.common.ActivityCollector;
import com.drabeto.relev.common.UpdateVersionDialog;
import com.drabeto.relev.fragment.DiscoverFragment;
import com.drabeto.relev.fragment.MyFragment;
import com.drabeto.relev.fragment.TreatFragment;
import com.drabeto.relev.https.HttpDataCallBack;
import com.drabeto.relev.https.RelevHttp;
import com.drabeto.relev.model.VersionInfo;
import com.drabeto.relev.view.CaptureActivity;
import com.drabeto.relev.view.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 通过FragmentTabHost来改变当前的Tab
 */
public class MainActivity2 extends BaseActivity
{
    /**
     * Holds the fragment class for each tab. Its length sets the tab count (3) in initView, so
     * mImageArray and the title list need at least as many entries, in the same order.
     */
    private Class[] mFragmentArray = { TreatFragment.class, DiscoverFragment.class, MyFragment.class };
    
    /**
     * Holds the tab icon for each index, matched by position to mFragmentArray.
     */
    private int[] mImageArray = { R.drawable.tab_treat, R.drawable.tab_discover, R.drawable.tab_mine };
    
    /**
     * Filled by getTextTitle, which appends to it on every call; the tab code reads only indices 0
     * to 2.
     */
    private List<String> mTextArray = new ArrayList<String>();
    
    private FragmentTabHost mTabHost;
    
    private LayoutInflater mLayoutInflater;
    
    /**
     * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
     * always fall outside the two-second window.
     */
    private long mExitTime = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_main2);
        
        initView();
        
    }
    
    private void initView()
    {
        // The starting title and scan button match tab 0, the tab the host shows first, because
        // the touch listener updates them only when a tab is touched.
        setCenterTitle(this.getResources().getString(R.string.homepage));
        setRightImg(R.drawable.home_scan_button_normal);
        
        mLayoutInflater = LayoutInflater.from(this);
        mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        // 这里需要传3个参数（上下文context， 支持类库包里面的管理类FragmentManager，装Fragment的容器id）
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        // 把tabhost中是竖的黑色分隔线 隐藏
        mTabHost.getTabWidget().setDividerDrawable(null);
        // 得到fragment的个数
        int count = mFragmentArray.length;
        // Each step adds tab i before calling getChildAt(i), because the tab widget has no child
        // for a tab until addTab creates it.
        for (int i = 0; i < count; i++)
        {
            // 给每个Tab按钮设置标签、图标、tab对应的Fragment
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(getTextTitle().get(i)).setIndicator(getTabItemView(i));
            // The tag and the label both come from getTextTitle().get(i), so the title at index i
            // must line up with mFragmentArray[i]. No arguments Bundle is passed to the fragment.
            mTabHost.addTab(tabSpec, mFragmentArray[i], null);
            mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.main_banner_broder);
            onItemTouch(i);
        }
        
        /**
         * 检查版本更新
         */
        RelevHttp.GetVersionUpdate(new HttpDataCallBack()
        {
            @Override
            public void HttpSuccess(String _result)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(_result);
                    // If info or version_code is missing, a JSONException is thrown and caught
                    // below, so a malformed reply shows no dialog.
                    int code = jsonObject.getJSONObject("info").getInt("version_code");
                    PackageManager pm = getPackageManager();
                    PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
                    int versioncode = pi.versionCode;
                    // Only a strictly higher server code prompts: with an installed code of 5, a
                    // server value of 6 shows the dialog and a value of 5 does not.
                    if (code > versioncode)
                    {
                        // A new VersionInfo is put in the application-wide static before the
                        // dialog is built, holding the download URL and change log read from the
                        // same info object.
                        VanchApplication.versionInfo = new VersionInfo();
                        String downLoadUrl = jsonObject.getJSONObject("info").getString("apk_load_url");
                        String changelog = jsonObject.getJSONObject("info").getString("update_content");
                        VanchApplication.versionInfo.setUpdateLog(changelog);
                        VanchApplication.versionInfo.setUrl(downLoadUrl);
                        UpdateVersionDialog dialog = new UpdateVersionDialog(MainActivity2.this);
                        dialog.show();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                
            }
            
            // A failed request is ignored, so the user simply gets no update prompt.
            @Override
            public void HttpFail(int ErrCode)
            {
                
            }
            
        });
        
    }
    
    /**
     * 给Tab按钮设置图标和文字
     */
    private View getTabItemView(int index)
    {
        // Builds the indicator view for tab index. It is inflated with no parent because the tab
        // host attaches it when the tab spec is added.
        View view = mLayoutInflater.inflate(R.layout.tab_item, null);
        
        ImageView imageView = (ImageView)view.findViewById(R.id.treat_image);
        imageView.setImageResource(mImageArray[index]);
        
        TextView textView = (TextView)view.findViewById(R.id.treat_title);
        // Uses the same title index as the tab tag, so each tab's label and tag are equal.
        textView.setText(getTextTitle().get(index));
        
        return view;
    }
    
    /**
     * 两次返回退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Worked case: a first press at t=10000 ms gives 10000 - 0 > 2000, so the toast shows and
        // mExitTime becomes 10000. A second press at 11500 gives 1500 <= 2000, and the app exits.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (System.currentTimeMillis() - mExitTime <= 2000)
            {
                // The GATT is closed before the process ends so that the Bluetooth connection held
                // in the application static is released.
                if (VanchApplication.mCurBluetoothGatt != null)
                {
                    VanchApplication.mCurBluetoothGatt.close();
                }
                // All activities tracked by ActivityCollector are finished, and MobclickAgent is
                // told the process is ending, before System.exit(0) kills it.
                ActivityCollector.finishAll();
                MobclickAgent.onKillProcess(MainActivity2.this);
                System.exit(0);
            }
            else
            {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.exit), Toast.LENGTH_SHORT)
                    .show();
                mExitTime = System.currentTimeMillis();
            }
            // Back is always consumed here, so the default back handling never finishes this
            // activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void onItemTouch(final int index)
    {
        // The listener sits on the tab's indicator view; index is captured as final so each
        // listener knows which tab it belongs to.
        mTabHost.getTabWidget().getChildAt(index).setOnTouchListener(new View.OnTouchListener()
        {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (index)
                {
                    case 0:
                        setCenterTitle(getResources().getString(R.string.homepage));
                        setRightImg(R.drawable.home_scan_button_normal);
                        break;
                    case 1:
                        setCenterTitle(getResources().getString(R.string.discover));
                        hideRightTitle();
                        break;
                    case 2:
                        setCenterTitle(getResources().getString(R.string.mine));
                        hideRightTitle();
                        break;
                }
                // Returning false leaves the touch unconsumed, so the tab widget still handles it
                // and switches tabs. The title is reset on every touch event the view receives,
                // not only on the final tap.
                return false;
            }
            
        });
    }
    
    /**
     * Handles the title bar's right button, the scan image shown for tab 0, by opening
     * CaptureActivity with an activity extra that names this screen MainActivity.
     */
    @Override
    public void onMoreLisenter()
    {
        super.onMoreLisenter();
        Intent intent = new Intent();
        intent.putExtra("activity", "MainActivity");
        intent.setClass(MainActivity2.this, CaptureActivity.class);
        startActivity(intent);
    }
    
    /**
     * Appends the three titles and returns the whole list. Each call adds three more entries, but
     * indices 0, 1 and 2 always hold homepage, discover and mine, which is all that callers read.
     */
    private List<String> getTextTitle()
    {
        mTextArray.add(getResources().getString(R.string.homepage));
        mTextArray.add(getResources().getString(R.string.discover));
        mTextArray.add(getResources().getString(R.string.mine));
        return mTextArray;
    }
    
}
