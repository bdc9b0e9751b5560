/*
 * Main screen with three bottom tabs: treatment, discover and mine. The start tab comes from the
 * TAB_INDEX intent extra; the matching fragment replaces the content container, and its tab is
 * marked selected. Each tab click builds a fresh fragment from the launching intent's extras,
 * replaces the shown one and updates the title and tab states. After the views are set up it asks
 * the FIR service for a newer version and shows an update dialog when one exists. A second back
 * press within two seconds closes the shared Bluetooth GATT connection and ends the process, and
 * page visits are reported to Umeng analytics.
 */
package com.drabeto.relev.view;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.drabeto.relev.base.BaseActivity;
import com.drabeto.relev.common.UpdateVersionDialog;
import com.drabeto.relev.config.GattAttributes;
import com.drabeto.relev.fragment.DiscoverFragment;
import com.drabeto.relev.fragment.MyFragment;
import com.drabeto.relev.fragment.TreatmentFragment;
import com.drabeto.relev.model.VersionInfo;
import com.umeng.analytics.MobclickAgent;

import im.fir.sdk.FIR;
import im.fir.sdk.VersionCheckCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @describe 主页框架页
 */
public class MainActivity extends BaseActivity {

    // 传递的值
    public static final String TAB_INDEX = "tab_index";

    // 当前系统选中tab
    private int mTabIndex = 0;

    // 保存导航栏的父类显示
    private ViewGroup mTab1, mTab2, mTab3;

    // 图标下面的文字 0-治疗，1-发现，2-我的
    private final static int[] TITLE_TEXT = {R.string.homepage, R.string.discover, R.string.mine};

    // 启动tab的fragment管理类
    private FragmentTransaction transaction;

    // 当前显示的fragment
    private Fragment mShowFragment;

    // 方案、我、发现的页面 0-方案，1-发现，2-我
    private Map<Integer, Fragment> mFragments = new HashMap<>();

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews looks up the tab views.
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.med_content);

        // The shared application context is pointed at this activity.
        VanchApplication.context = this;

        setCenterTitle("方案");

        // Must run before initViews, which branches on mTabIndex.
        getIntentData();
        initViews();
    }

    private void getIntentData() {
        mTabIndex = getIntent().getIntExtra(TAB_INDEX, 0);
    }

    private void initViews() {
        // 找到导航栏父类
        mTab1 = (ViewGroup) findViewById(R.id.treat_tab);
        mTab2 = (ViewGroup) findViewById(R.id.discover_tab);
        mTab3 = (ViewGroup) findViewById(R.id.settings_tab);

        // Only used for the first fragment; onClick opens its own transaction for each click.
        transaction = getSupportFragmentManager()
                .beginTransaction();

        // 判断哪个显示就替换成哪个fragment
        if (mTabIndex == 0) {
            setCenterTitle("方案");
            TreatmentFragment treatmentFragment = new TreatmentFragment();
            // Every tab fragment receives the launching intent's extras as its arguments.
            treatmentFragment.setArguments(getIntent().getExtras());
            mFragments.put(0, treatmentFragment);
            transaction.replace(
                    R.id.fragment_show_view, treatmentFragment).commitAllowingStateLoss();
            mShowFragment = treatmentFragment;

        } else if (mTabIndex == 1) {
            setCenterTitle("发现");
            DiscoverFragment discoverFragment = new DiscoverFragment();
            discoverFragment.setArguments(getIntent().getExtras());
            mFragments.put(1, discoverFragment);
            transaction.replace(
                    R.id.fragment_show_view, discoverFragment).commitAllowingStateLoss();
            mShowFragment = discoverFragment;

        } else if (mTabIndex == 2) {
            setCenterTitle("我");
            MyFragment myFragment = new MyFragment();
            myFragment.setArguments(getIntent().getExtras());
            mFragments.put(2, myFragment);
            transaction.replace(
                    R.id.fragment_show_view, myFragment).commitAllowingStateLoss();
            mShowFragment = myFragment;
        }

        // An index other than 0, 1 or 2 shows no fragment and leaves every tab's state unchanged.
        switchTab(mTabIndex);

        // The callback runs asynchronously, so the dialog may appear after the first fragment is
        // already showing.
        FIR.checkForUpdateInFIR(GattAttributes.UPDATE_KEY, new VersionCheckCallback() {
            @Override
            public void onSuccess(String versionJson) {
                //此处为获取到服务器返回的json信息
                try {
                    JSONObject jsonObject = new JSONObject(versionJson);
                    // The server's "version" field is compared as an integer with the installed
                    // versionCode, e.g. server 12 against installed 11 shows the dialog, while 11
                    // against 11 does nothing.
                    int version = Integer.parseInt(jsonObject.get("version").toString());
                    PackageManager pm = getPackageManager();
                    PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
                    int versioncode = pi.versionCode;
                    if (version > versioncode) {
                        // The download details go into the shared VanchApplication.versionInfo
                        // before the dialog is created.
                        VanchApplication.versionInfo = new VersionInfo();
                        String downLoadUrl = jsonObject.getString("installUrl");
                        String changelog = jsonObject.getString("changelog");
                        JSONObject binary = jsonObject.getJSONObject("binary");
                        String size = binary.getString("fsize");
                        VanchApplication.versionInfo.setSize(size);
                        VanchApplication.versionInfo.setUpdateLog(changelog);
                        VanchApplication.versionInfo.setUrl(downLoadUrl);
                        UpdateVersionDialog updateDialog = new UpdateVersionDialog(MainActivity.this);
                        updateDialog.show();
                    }
                } catch (Exception e) {
                    // A missing field, a non-numeric version or a failed package lookup lands here
                    // and is only logged, so no dialog appears.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stores the index, then marks exactly one of the three tabs selected.
     */
    private void switchTab(int tabIndex) {
        mTabIndex = tabIndex;
        switch (tabIndex) {
            case 0:
                setSelected(mTab1, true);
                setSelected(mTab2, false);
                setSelected(mTab3, false);
                break;

            case 1:
                setSelected(mTab1, false);
                setSelected(mTab2, true);
                setSelected(mTab3, false);
                break;

            case 2:
                setSelected(mTab1, false);
                setSelected(mTab2, false);
                setSelected(mTab3, true);
                break;

            default:
                break;
        }
    }

    private void setSelected(ViewGroup tab, boolean select) {
        // A selected tab is disabled, so it cannot be clicked again; the enabled state of its
        // first two children switches the icon and text appearance, so each tab needs at least two
        // children.
        tab.setEnabled(!select); // 点击事件
        tab.getChildAt(0).setEnabled(!select); // 图标(png切换)
        tab.getChildAt(1).setEnabled(!select); // 文字(颜色切换)
    }

    @Override
    public void onClick(View v) {
        // A new fragment instance is created on every click, replacing the one kept in mFragments
        // for that index.
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();

        switch (v.getId()) {
            case R.id.treat_tab:
                TreatmentFragment treatmentFragment = new TreatmentFragment();
                treatmentFragment.setArguments(getIntent().getExtras());
                mFragments.put(0, treatmentFragment);
                transaction.replace(
                        R.id.fragment_show_view, treatmentFragment).commitAllowingStateLoss();
                setCenterTitle("方案");
                switchTab(0);
                break;

            case R.id.discover_tab:
                DiscoverFragment discoverFragment = new DiscoverFragment();
                discoverFragment.setArguments(getIntent().getExtras());
                mFragments.put(1, discoverFragment);
                transaction.replace(
                        R.id.fragment_show_view, discoverFragment)
                        .commitAllowingStateLoss();
                setCenterTitle("发现");
                switchTab(1);
                break;

            case R.id.settings_tab:
                MyFragment myFragment = new MyFragment();
                myFragment.setArguments(getIntent().getExtras());
                mFragments.put(2, myFragment);
                transaction.replace(
                        R.id.fragment_show_view, myFragment).commitAllowingStateLoss();
                setCenterTitle("我");
                switchTab(2);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause report so analytics sees each visit to this page.
        MobclickAgent.onResume(this); // 友盟统计
    }

    /**
     * Time of the last back press that showed the exit hint; 0 until then.
     */
    private long mExitTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The first press always shows the hint because mExitTime starts at 0. A press at t
            // followed by one at t+1500 ms exits; a second press at t+2500 ms only shows the hint
            // again.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出应用", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                // The GATT connection is closed and the shared references are cleared before the
                // process is killed.
                if(VanchApplication.mCurBluetoothGatt != null){
                    VanchApplication.mBluetoothDeviceAddress = null;
                    VanchApplication.mCurBluetoothGatt.close();
                    VanchApplication.mCurBluetoothGatt = null;
                }
                MobclickAgent.onKillProcess(this); // 友盟统计
                System.exit(0);
            }
            // The back key is consumed in both branches, so the activity is never finished the
            // normal way.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this); // 友盟统计
    }

    @Override
    public void onMoreLisenter() {
        super.onMoreLisenter();
        // Only shows a hint toast after the base handling.
        Toast.makeText(getApplicationContext(), "扫一扫", Toast.LENGTH_LONG).show();
    }

}
