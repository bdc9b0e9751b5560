/*
 * Lets the user edit a profile of nickname, birth year and month, pain cause, pain site, sex,
 * height and weight. onCreate first runs initView, which finds the views and loads saved values
 * from the userinfo preferences through initData. It then runs init, which builds the pickers that
 * onClick opens; each picker writes its choice straight into the matching text view. The title
 * bar's save button sends the text shown in each view, the sex string held in the sex field and
 * the stored user id through RelevHttp.SaveUserInfo. Only a reply whose result is 1 writes those
 * values back to preferences, so the next load shows them.
 */
package com.drabeto.relev.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.picker.NumberPicker;
import cn.qqtheme.framework.picker.OptionPicker;

import com.drabeto.relev.base.BaseActivity;
import com.drabeto.relev.base.VanchApplication;
import com.drabeto.relev.common.ExitLoginDialog;
import com.drabeto.relev.common.LoadDialog;
import com.drabeto.relev.https.HttpDataCallBack;
import com.drabeto.relev.https.RelevHttp;
import com.drabeto.relev.utils.AppUtils;
import com.drabeto.relev.view.R;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfoActivity extends BaseActivity implements View.OnClickListener
{
    
    private EditText et_nick_name;
    
    private TextView tv_brith;
    
    private TextView tv_pain_reason;
    
    private TextView tv_pain_position;
    
    private DatePicker datePicker;
    
    private OptionPicker positionPicker;
    
    private OptionPicker reasonPicker;
    
    /**
     * These are the option labels offered by reasonPicker. The chosen label's text, not its
     * position, is what gets shown, sent and saved.
     */
    private String[] pain_reason_str =
        {"扭伤", "撞伤", "劳损", "运动酸痛", "莫名疼痛", "痛经"};
    
    /**
     * These are the option labels for positionPicker, handled the same way as the pain causes.
     */
    private String[] pain_position_str =
        {"颈部", "肩颈部", "肩周", "后臂", "前臂", "手腕", "背部腰部", "大腿", "小腿", "脚踝", "脚底"};
    
    private TextView tv_height;
    
    private TextView tv_weight;
    
    private LinearLayout sex_male_layout, sex_female_layout;
    
    private NumberPicker heightNumberPicker;
    
    private NumberPicker weightNumberPicker;
    
    private ImageView image_sex_male, image_sex_female;
    
    private TextView tv_sex_male, tv_sex_female;
    
    /**
     * Sex value that is sent and saved. initData always replaces this starting literal with the
     * male or female resource string through showMale or showFemale.
     */
    private String sex = "男";
    
    private Button btn_exit_login;
    
    /**
     * The userinfo preferences, read in initData and written only after a successful save.
     */
    private SharedPreferences preferences;
    
    /**
     * Progress dialog for the save flow. It is shown when saving starts and dismissed on every
     * outcome.
     */
    private LoadDialog dialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_person_info);
        setCenterTitle(getResources().getString(R.string.tv_person_info));
        setLeftBack(R.drawable.title_back);
        setRightTitle(getResources().getString(R.string.save));
        initView();
        init();
    }
    
    @Override
    public void onBackLisenter()
    {
        super.onBackLisenter();
        finish();
    }
    
    @Override
    public void onMoreLisenter()
    {
        super.onMoreLisenter();
        // The dialog is shown before the network check, so the no-network branch below has to
        // dismiss it again.
        dialog.show();
        dialog.setLoadContent(getResources().getString(R.string.saving));
        if (AppUtils.isNetworkConnected(PersonInfoActivity.this))
        {
            // The values sent are the displayed texts, units included: a height picked as 170 is
            // sent as 170cm. USER_ID was loaded in initData and is -1 when no user_id is stored.
            RelevHttp.SaveUserInfo(VanchApplication.USER_ID, et_nick_name.getText().toString(),
                tv_brith.getText().toString(), tv_pain_reason.getText().toString(),
                tv_pain_position.getText().toString(), sex, tv_height.getText().toString(), tv_weight.getText()
                    .toString(), new HttpDataCallBack()
                {
                    @Override
                    public void HttpSuccess(String _result)
                    {
                        try
                        {
                            // The dialog is dismissed before parsing, so an unparsable reply still
                            // closes it, and the catch shows the failure toast.
                            dialog.dismiss();
                            JSONObject jsonObject = new JSONObject(_result);
                            int result = jsonObject.getInt("result");
                            // Any result other than 1 counts as a failure and leaves the
                            // preferences untouched.
                            if (result == 1)
                            {
                                // The views are read again here, when the reply arrives, so the
                                // stored values are whatever the screen shows at that moment.
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("user_nick", et_nick_name.getText().toString());
                                editor.putString("user_brith", tv_brith.getText().toString());
                                editor.putString("user_pain_cause", tv_pain_reason.getText().toString());
                                editor.putString("user_pain_region", tv_pain_position.getText().toString());
                                editor.putString("user_sex", sex);
                                editor.putString("user_height", tv_height.getText().toString());
                                editor.putString("user_weight", tv_weight.getText().toString());
                                // commit writes synchronously, before the success toast appears.
                                editor.commit();
                                Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.save_success), Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (JSONException e)
                        {
                            // A reply that is not JSON or has no result key lands here and is
                            // reported as a failed save.
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
                        }
                        
                    }
                    
                    @Override
                    public void HttpFail(int ErrCode)
                    {
                        // Network or server errors only close the dialog and show the
                        // server-failure message; nothing is stored.
                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_failed),
                            Toast.LENGTH_SHORT).show();
                    }
                });
        }
        else
        {
            dialog.dismiss();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.check_your_network),
                Toast.LENGTH_SHORT).show();
        }
    }
    
    private void initView()
    {
        // Must be loaded before initData runs at the end of this method, because initData reads
        // it.
        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // Outside touches do not close the dialog, and key presses go through
        // AppUtils.keylistener.
        dialog = new LoadDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(AppUtils.keylistener);
        
        et_nick_name = (EditText)findViewById(R.id.et_nick_name);
        et_nick_name.clearFocus();
        tv_brith = (TextView)findViewById(R.id.tv_brith);
        tv_brith.setOnClickListener(this);
        tv_pain_reason = (TextView)findViewById(R.id.tv_pain_reason);
        tv_pain_reason.setOnClickListener(this);
        tv_pain_position = (TextView)findViewById(R.id.tv_pain_position);
        tv_pain_position.setOnClickListener(this);
        tv_height = (TextView)findViewById(R.id.tv_height);
        tv_height.setOnClickListener(this);
        tv_weight = (TextView)findViewById(R.id.tv_weight);
        tv_weight.setOnClickListener(this);
        sex_male_layout = (LinearLayout)findViewById(R.id.sex_male_layout);
        sex_female_layout = (LinearLayout)findViewById(R.id.sex_female_layout);
        sex_male_layout.setOnClickListener(this);
        sex_female_layout.setOnClickListener(this);
        image_sex_male = (ImageView)findViewById(R.id.image_sex_male);
        image_sex_female = (ImageView)findViewById(R.id.image_sex_female);
        tv_sex_male = (TextView)findViewById(R.id.tv_sex_male);
        tv_sex_female = (TextView)findViewById(R.id.tv_sex_female);
        btn_exit_login = (Button)findViewById(R.id.btn_exit_login);
        btn_exit_login.setOnClickListener(this);
        
        // Runs last, after every view it fills has been found.
        initData();
    }
    
    /**
     * 初始化本地数据
     */
    private void initData()
    {
        // Refreshes the static user id from preferences, using -1 when none is stored; the save
        // request sends this value.
        VanchApplication.USER_ID = preferences.getInt("user_id", -1);
        
        // Each stored string is applied only when it is non-empty, so a field that was never saved
        // keeps the text set by the layout.
        if (!TextUtils.isEmpty(preferences.getString("user_nick", "")))
        {
            et_nick_name.setText(preferences.getString("user_nick", ""));
        }
        if (!TextUtils.isEmpty(preferences.getString("user_brith", "")))
        {
            tv_brith.setText(preferences.getString("user_brith", ""));
        }
        if (!TextUtils.isEmpty(preferences.getString("user_pain_cause", "")))
        {
            tv_pain_reason.setText(preferences.getString("user_pain_cause", ""));
        }
        if (!TextUtils.isEmpty(preferences.getString("user_pain_region", "")))
        {
            tv_pain_position.setText(preferences.getString("user_pain_region", ""));
        }
        if (!TextUtils.isEmpty(preferences.getString("user_height", "")))
        {
            tv_height.setText(preferences.getString("user_height", ""));
        }
        if (!TextUtils.isEmpty(preferences.getString("user_weight", "")))
        {
            tv_weight.setText(preferences.getString("user_weight", ""));
        }
        // Only an exact match with the female resource string selects female. A missing value or
        // any other value falls back to male, which also sets sex.
        if (getResources().getString(R.string.female).equals(preferences.getString("user_sex", "")))
        {
            showFemale();
        }
        else
        {
            showMale();
        }
    }
    
    /**
     * 初始化数据
     */
    private void init()
    {
        // 日期选择
        datePicker = new DatePicker(this, DatePicker.YEAR_MONTH);
        datePicker.setTextSize(16);
        Calendar calendar = Calendar.getInstance();
        datePicker.setRange(1900, calendar.get(Calendar.YEAR));// 起始年份1900至当前年份
        // The year-month picker opens at year 1990, month 10 each time, whatever birth date was
        // loaded into tv_brith. Years run from 1900 to the current year read from Calendar.
        datePicker.setSelectedItem(1990, 10);
        datePicker.setCancelTextColor(getResources().getColor(R.color.color_content));
        datePicker.setSubmitTextColor(getResources().getColor(R.color.color_content));
        datePicker.setTextColor(getResources().getColor(R.color.colorBlack));
        datePicker.setOnDatePickListener(new DatePicker.OnYearMonthPickListener()
        {
            @Override
            public void onDatePicked(String year, String month)
            {
                // Joins the year, the year word, the month and the month word. For year 1990 and
                // month 10, the result is 1990, then the year string, then 10, then the month
                // string.
                tv_brith.setText(year + getResources().getString(R.string.year) + month
                    + getResources().getString(R.string.month));
            }
        });
        
        // 选择疼痛原因
        reasonPicker = new OptionPicker(this, pain_reason_str);
        reasonPicker.setTextSize(16);
        reasonPicker.setCancelTextColor(getResources().getColor(R.color.color_content));
        reasonPicker.setSubmitTextColor(getResources().getColor(R.color.color_content));
        reasonPicker.setTextColor(getResources().getColor(R.color.colorBlack));
        reasonPicker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener()
        {
            @Override
            public void onOptionPicked(int position, String option)
            {
                // The position is ignored; the option text goes into the view exactly as chosen.
                tv_pain_reason.setText(option);
            }
        });
        
        // 疼痛发生位置
        positionPicker = new OptionPicker(this, pain_position_str);
        positionPicker.setTextSize(16);
        positionPicker.setCancelTextColor(getResources().getColor(R.color.color_content));
        positionPicker.setSubmitTextColor(getResources().getColor(R.color.color_content));
        positionPicker.setTextColor(getResources().getColor(R.color.colorBlack));
        positionPicker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener()
        {
            @Override
            public void onOptionPicked(int position, String option)
            {
                tv_pain_position.setText(option);
            }
            
        });
        
        heightNumberPicker = new NumberPicker(this);
        // Heights run from 100 to 260, and the picker opens at 160. The picker's cm label is for
        // display only, so the listener appends cm itself.
        heightNumberPicker.setRange(100, 260);
        heightNumberPicker.setLabel("cm");
        heightNumberPicker.setCancelTextColor(getResources().getColor(R.color.color_content));
        heightNumberPicker.setSubmitTextColor(getResources().getColor(R.color.color_content));
        heightNumberPicker.setSelectedItem(160);
        heightNumberPicker.setTextColor(getResources().getColor(R.color.colorBlack));
        heightNumberPicker.setTextSize(16);
        heightNumberPicker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener()
        {
            @Override
            public void onOptionPicked(int position, String option)
            {
                // A pick of 170 becomes 170cm, and that suffixed text is what the save sends and
                // stores.
                tv_height.setText(option + "cm");
            }
        });
        
        weightNumberPicker = new NumberPicker(this);
        // Weights run from 30 to 200, and the picker opens at 50. The listener adds kg to the
        // chosen text, the same way height adds cm.
        weightNumberPicker.setRange(30, 200);
        weightNumberPicker.setLabel("kg");
        weightNumberPicker.setCancelTextColor(getResources().getColor(R.color.color_content));
        weightNumberPicker.setSubmitTextColor(getResources().getColor(R.color.color_content));
        weightNumberPicker.setSelectedItem(50);
        weightNumberPicker.setTextColor(getResources().getColor(R.color.colorBlack));
        weightNumberPicker.setTextSize(16);
        weightNumberPicker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener()
        {
            @Override
            public void onOptionPicked(int position, String option)
            {
                tv_weight.setText(option + "kg");
            }
        });
    }
    
    @Override
    public void onClick(View v)
    {
        // The base class handles the click first, then the view id picks which picker or action
        // runs. Ids not listed do nothing further here.
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.tv_brith:
                datePicker.show();
                break;
            case R.id.tv_pain_reason:
                reasonPicker.show();
                break;
            case R.id.tv_pain_position:
                positionPicker.show();
                break;
            case R.id.sex_male_layout:
                // Tapping a sex area only changes the highlight and the sex field; nothing is
                // saved until the save button is pressed.
                showMale();
                break;
            case R.id.sex_female_layout:
                showFemale();
                break;
            case R.id.tv_height:
                heightNumberPicker.show();
                break;
            case R.id.tv_weight:
                weightNumberPicker.show();
                break;
            case R.id.btn_exit_login:
                // Exit-login asks for confirmation through ExitLoginDialog, titled with the
                // warm-tips string, instead of acting directly.
                ExitLoginDialog exitLoginDialog =
                    new ExitLoginDialog(this, getResources().getString(R.string.warm_tips), "您确定要退出登录吗？");
                exitLoginDialog.show();
                break;
        }
    }
    
    /**
     * Highlights the male choice, gives the female choice the unselected colour, and sets sex to
     * the male resource string.
     */
    private void showMale()
    {
        image_sex_male.setBackgroundResource(R.drawable.male_click);
        tv_sex_male.setTextColor(getResources().getColor(R.color.color_content));
        image_sex_female.setBackgroundResource(R.drawable.female_notclick);
        tv_sex_female.setTextColor(getResources().getColor(R.color.color_tv_sex));
        sex = getResources().getString(R.string.male);
    }
    
    /**
     * Mirror of showMale. The female string stored here is the value initData matches on the next
     * load to restore the female selection.
     */
    private void showFemale()
    {
        image_sex_male.setBackgroundResource(R.drawable.male_notclick);
        tv_sex_male.setTextColor(getResources().getColor(R.color.color_tv_sex));
        image_sex_female.setBackgroundResource(R.drawable.female_click);
        tv_sex_female.setTextColor(getResources().getColor(R.color.color_content));
        sex = getResources().getString(R.string.female);
    }
    
}
