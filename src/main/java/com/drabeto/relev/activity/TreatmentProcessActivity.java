/*
 * Runs one treatment session on a connected device. It takes the program's run index, hash, table
 * position and duration from the launching intent, shows a round progress bar with four control
 * buttons, and drives the device through start, pause, resume, stop and strength commands. Clicks
 * change nCurStatus and queue command codes to a handler on a private looper thread, and that
 * handler makes the VanchApplication.write calls. Device replies arrive as broadcasts: run-status
 * replies restore a session already running, a checksum reply decides whether the program table
 * must be downloaded before starting, and drop or service-loss events pause or reset the screen. A
 * one-second java.util.Timer counts the remaining milliseconds down and posts refresh messages to
 * the UI handler.
 */
package com.drabeto.relev.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabeto.relev.base.BaseActivity;
import com.drabeto.relev.base.VanchApplication;
import com.drabeto.relev.common.ActivityJump;
import com.drabeto.relev.common.DropTipsDialog;
import com.drabeto.relev.common.LoadDialog;
import com.drabeto.relev.common.MyProgressDrawable;
import com.drabeto.relev.common.MyRoundProgressBar;
import com.drabeto.relev.config.ConnectState;
import com.drabeto.relev.config.GattAttributes;
import com.drabeto.relev.config.IntentAction;
import com.drabeto.relev.config.TreatmentData;
import com.drabeto.relev.model.CurTreatment;
import com.drabeto.relev.model.Treatment;
import com.drabeto.relev.utils.AppUtils;
import com.drabeto.relev.view.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class TreatmentProcessActivity extends BaseActivity implements View.OnClickListener{
	//定时器的单位是1000ms
	private MyRoundProgressBar progressBar;
	private ImageView img_round;
	private TextView tv_disconnect,tv_treat_time,tv_strength;
	private RelativeLayout rl_strength;
	private int status=0;
	/**
	 * Table position used to load data and to publish plan_index for a download; setTitleName sets
	 * it, otherwise it stays 0.
	 */
	private int position=0;
	DropTipsDialog dropTipsDialog = null;
	//当前状态

	private final static int UI_SHOW_INIT=0;
	private final static int UI_SHOW_START=1;
	private final static int UI_SHOW_CONNECTED=2;
	private final static int UI_SHOW_PAUSE=3;
	private final static int UI_REFRESH_PROCESS=4;
	private final static int UI_STOP_PROCESS=5;
	/**
	 * Command codes handled by BLEHanlder on the command thread; they do not overlap the UI_
	 * codes, so each code belongs to exactly one handler.
	 */
	private final static int CMD_START_PROCESS=8;
	private final static int CMD_PAUSE_PROCESS=9;
	private final static int CMD_RESUME_PROCESS=10;
	private final static int CMD_STOP_PROCESS=11;
	private final static int CMD_IRATE=12;
	
	/**
	 * Session states held in nCurStatus; onClick picks start, resume or pause from it, and add,
	 * minus and long-press minus act only in START, PAUSE or RESUME.
	 */
	public final static int STATUS_INIT=1;
	public final static int STATUS_READY=2;
	public final static int STATUS_START=3;
	public final static int STATUS_PAUSE=4;
	public final static int STATUS_RESUME=5;
	public final static int STATUS_STOP=6;
	
	private TextView control_start;
	private TextView control_add;
	private TextView control_minus;
	private TextView control_end;
	
	
	/**
	 * Starts at INIT and is changed by clicks, run-status replies, drop and service-loss
	 * broadcasts, and by the timer when it reaches zero.
	 */
	private int nCurStatus=STATUS_INIT;
	/**
	 * Tick period in milliseconds, and also the amount each tick subtracts from timer_couting.
	 */
	private int timer_unit=1*1000;
	private Timer timer=null;
	private TimerTask timerTask=null;
	private MyProgressDrawable drawable;
	//运行治疗时间
	private int totalTime;
	//运行倒计时时间
	private int timer_couting;
	//当前运行强度
	private int mCurStrong;
	//当前运行治疗时间
	private int mCurTreatTime;
	//当前运行治疗app hash值
	private byte[] mCurHash;
	//当前运行run_index
	private byte index;
	/**
	 * Last run-status reply; bytes 2, 3 and 6 are read as run state, run index and strength, and
	 * bytes 9 to 12 as two 16-bit times only when the array holds at least 13 bytes.
	 */
	private byte[] notifyValue;
	/**
	 * Program table for position; its unsigned bytes are summed and checked against the checksum
	 * the device reports.
	 */
	private byte[][] data=null;
	private LoadDialog dialog=null;
	/**
	 * Read from the intent; when true, queryRunStatus shows the drop dialog, and showDropDialog
	 * clears it so it appears once.
	 */
	private boolean isDrop=false;
	private Treatment treatment;
	/**
	 * Run index last reported by the device, or this program's index after a successful start;
	 * POLE_DROP pauses the screen only when it equals index.
	 */
	private byte nCurIndex;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_treatment_process);
		setLeftBack(R.drawable.title_back);
		// Kept in a field because setTitleName reads the mode extra from it during initView.
		intent = getIntent();
		isDrop = intent.getBooleanExtra("isDrop", false);
		initView();
		// Registered here and unregistered in onDestroy, so broadcasts keep arriving while the
		// activity is paused.
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
	}
	
	private void initView(){
		dialog=new LoadDialog(this); 
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(AppUtils.keylistener);
		progressBar=(MyRoundProgressBar) findViewById(R.id.progressbar);
		img_round=(ImageView) findViewById(R.id.img_round);
		tv_disconnect=(TextView) findViewById(R.id.tv_disconnect);
		rl_strength=(RelativeLayout) findViewById(R.id.rl_strength);
		tv_treat_time=(TextView) findViewById(R.id.tv_treat_time);
		tv_strength=(TextView) findViewById(R.id.tv_strength);
		// Must run before the bar max and time text are set, because it fills mCurTreatTime,
		// position, index and hash; with an unknown mode they keep their defaults.
		setTitleName();
		drawable=new MyProgressDrawable(getApplicationContext());
		progressBar.setProgress(0);
		// Max is the duration in milliseconds, e.g. 600 seconds gives 600000, matching the
		// millisecond countdown values that refreshProcessProgress receives.
		progressBar.setMax(mCurTreatTime*1000);
		progressBar.setOnClickListener(this);
		initControlView();
		totalTime=mCurTreatTime;
		tv_treat_time.setText(getResources().getString(R.string.remaining_time)+AppUtils.formateTimer(totalTime*1000));
		// Loaded after setTitleName so that it uses the program's position instead of 0.
		data=TreatmentData.getTreatmentData(position);
	}

	@Override
	public void onBackLisenter() {
		super.onBackLisenter();
		this.finish();
	}
	private void initControlView(){
		control_start=(TextView) findViewById(R.id.control_start);
		control_add=(TextView) findViewById(R.id.control_add);
		control_minus=(TextView) findViewById(R.id.control_minus);
		control_end=(TextView) findViewById(R.id.control_end);
		setIcon(control_start, R.drawable.control_begin, 140);
		setIcon(control_add, R.drawable.control_add, 140);
		setIcon(control_minus, R.drawable.control_minus, 140);
		setIcon(control_end, R.drawable.control_over, 140);
		control_start.setOnClickListener(this);
		control_add.setOnClickListener(this);
		control_minus.setOnClickListener(this);
		control_end.setOnClickListener(this);
		// Long press drops strength straight to 0; returning false lets the normal click follow,
		// but minusIRate then does nothing because strength is already 0.
		control_minus.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if((nCurStatus==STATUS_START)||(nCurStatus==STATUS_PAUSE)||(nCurStatus==STATUS_RESUME)){
					minusIRateZero();
				}
				return false;
			}
		});
	}
	/**
	 * Alpha 140 greys out and disables the button, and 255 shows and enables it; any other alpha
	 * changes only the icon and leaves the enabled state as it was. Icons are 44 dp square and sit
	 * above the label.
	 */
	private void setIcon(TextView tv,int drawRes,int alpha){
		if(alpha==140){
			tv.setEnabled(false);
		}else if(alpha==255){
			tv.setEnabled(true);
		}
		Drawable icon=getResources().getDrawable(drawRes);
		icon.setAlpha(alpha);
		icon.setBounds(0, 0, AppUtils.dp2px(44, getApplicationContext()), AppUtils.dp2px(44, getApplicationContext()));
		tv.setCompoundDrawables(null, icon, null, null);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume re-runs the init step, so coming back to this screen queries the device
		// state again.
		mUIHandler.sendEmptyMessage(UI_SHOW_INIT);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mGattUpdateReceiver);
		stopRefreshProgress();
		// Drops refresh messages still queued by the timer so they are not handled after
		// destruction.
		mUIHandler.removeMessages(UI_REFRESH_PROCESS);
		VanchApplication.isTreatProcess=false;
		if(mBLEHanlder!=null){
			// quitSafely lets commands already due finish before the command thread's looper ends.
			mBLEHanlder.getLooper().quitSafely();
		}
	}
	/**
	 * Created on the main thread, so the timer thread reaches the views only through messages
	 * posted here.
	 */
	private Handler mUIHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			int seekBarProgess;
			switch (msg.what) {
			// Starts the command thread once per activity instance, then either queries the device
			// or shows the disconnected layout, depending on the shared connection status.
			case UI_SHOW_INIT:
				VanchApplication.isTreatProcess=true;
				if(mBLEThread==null){
					mBLEThread=new BLEThread();
					mBLEThread.start();
				}
				if(VanchApplication.connectStatus==ConnectState.STATE_CONNECTED){
					queryRunStatus();
				}else{
					showDeviceDisconnectUI();
				}
				break;
			case UI_SHOW_START:
				showDeviceStartUI();
				break;
			case UI_SHOW_PAUSE:
				showDevicePauseUI();
				break;
			case UI_SHOW_CONNECTED:
				showDeviceConnectUI();
				break;
			case UI_REFRESH_PROCESS:
				//刷新剩余时间
				refreshProcessProgress(msg.arg1);
				break;
			// arg1 is the remaining milliseconds; with the full duration, as stopRefreshProgress
			// passes it, the bar returns to 0.
			case UI_STOP_PROCESS:
				seekBarProgess = progressBar.getMax()-msg.arg1;
				progressBar.setProgress(seekBarProgess);
				break;
			default:
				break;
			}
		}
		
	};
	
	private void showDeviceDisconnectUI(){
		setIcon(control_start, R.drawable.control_begin, 140);
		setIcon(control_add, R.drawable.control_add, 140);
		setIcon(control_minus, R.drawable.control_minus, 140);
		setIcon(control_end, R.drawable.control_over, 140);
		tv_treat_time.setText(getResources().getString(R.string.remaining_time)+AppUtils.formateTimer(mCurTreatTime*1000));
		rl_strength.setVisibility(View.GONE);
		tv_disconnect.setVisibility(View.VISIBLE);
		tv_disconnect.setText(getResources().getString(R.string.relev_disconnect));
	}
	
	/**
	 * Used when the device is idle or running another program: resets the countdown to the full
	 * duration in milliseconds and moves to READY, whose layout enables only the start button.
	 */
	private void showStart(){
		totalTime=mCurTreatTime*1000;
		timer_couting=totalTime;
		nCurStatus=STATUS_READY;
		mUIHandler.obtainMessage(UI_SHOW_CONNECTED).sendToTarget();
	}
	
	private void showDeviceConnectUI(){
		setIcon(control_start, R.drawable.control_begin, 255);
		setIcon(control_add, R.drawable.control_add, 140);
		setIcon(control_minus, R.drawable.control_minus, 140);
		setIcon(control_end, R.drawable.control_over, 140);
		// Strength for the next start is preset to 20, the same value setIRate sends after a
		// matching checksum, while the label shows 0 until the session runs.
		mCurStrong=20;
		control_start.setText(getResources().getString(R.string.start));
		tv_strength.setText("0");
		tv_treat_time.setText(getResources().getString(R.string.remaining_time)+AppUtils.formateTimer(mCurTreatTime*1000));
		rl_strength.setVisibility(View.VISIBLE);
		tv_disconnect.setVisibility(View.GONE);
		if(drawable!=null){
			drawable.stop();
			img_round.setBackground(null);
		}
		// The countdown and bar are reset here only when a timer task exists.
		if(timerTask!=null){
			stopRefreshProgress();
		}
	}
	private void showDeviceStartUI(){
		control_start.setText(getResources().getString(R.string.pause));
		rl_strength.setVisibility(View.VISIBLE);
		tv_disconnect.setVisibility(View.GONE);
		setIcon(control_start, R.drawable.control_stop, 255);
		setIcon(control_add, R.drawable.control_add, 255);
		setIcon(control_minus, R.drawable.control_minus, 255);
		setIcon(control_end, R.drawable.control_over, 255);
		// RESUME continues the paused animation; START or PAUSE starts it from the beginning only
		// if it is not already running, so repeated status replies do not restart it.
		if(nCurStatus==STATUS_RESUME){
			tv_strength.setText(""+mCurStrong);
			drawable.resumeAnimator();
		}else if(((nCurStatus==STATUS_START)||(nCurStatus==STATUS_PAUSE))&&(!drawable.isRunning())){
			tv_strength.setText(""+mCurStrong);
			img_round.setBackground(drawable);
			drawable.startAnimator();
		}
	}
	private void showDevicePauseUI(){
		control_start.setText(getResources().getString(R.string.start));
		rl_strength.setVisibility(View.VISIBLE);
		tv_disconnect.setVisibility(View.GONE);
		setIcon(control_start, R.drawable.control_begin, 255);
		setIcon(control_add, R.drawable.control_add, 140);
		setIcon(control_minus, R.drawable.control_minus, 140);
		setIcon(control_end, R.drawable.control_over, 255);
		drawable.pauseAnimator();
		pauseRefreshProgress();
	}
	
	/**
	 * Reuses one dialog instance, vibrates for 500 ms when the user setting allows it, and clears
	 * isDrop so a later query does not show the dialog again.
	 */
	public void showDropDialog(){
		if(dropTipsDialog == null){
			dropTipsDialog = new DropTipsDialog(TreatmentProcessActivity.this);
		}
		dropTipsDialog.showDialog();
		dropTipsDialog.setContent(getResources().getString(R.string.drop));
		if(settings.isEnableVirbrator()){
			Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(500); 
		}
		isDrop=false;
	}
	private void refreshProcessProgress(int progress){
		// progress is the remaining milliseconds, and the bar shows elapsed time, e.g. max 600000
		// with 599000 remaining gives 1000.
		int seekBarProgess = progressBar.getMax()-progress;
		tv_strength.setText(""+mCurStrong);
		progressBar.setProgress(seekBarProgess);
		tv_treat_time.setText(getResources().getString(R.string.remaining_time)+AppUtils.formateTimer(progress));
	}
	
	/**
	 * Cancels the tick without touching timer_couting, so a later startTimer continues from the
	 * remaining time.
	 */
	private void pauseRefreshProgress(){
		if(timer!=null){
			timer.cancel();
			timer=null;
			timerTask.cancel();
			timerTask=null;
		}
	}
	/**
	 * Unlike pauseRefreshProgress, this also resets the countdown to the full duration and posts
	 * UI_STOP_PROCESS to empty the bar.
	 */
	private void stopRefreshProgress(){
		if(timer!=null){
			timer.cancel();
			timer=null;
			timerTask.cancel();
			timerTask=null;
		}
		timer_couting=mCurTreatTime*1000;
		totalTime=mCurTreatTime*1000;
		mUIHandler.obtainMessage(UI_STOP_PROCESS,timer_couting,0).sendToTarget();
	}
	private void startTimer(){
		// With zero delay the first tick runs at once and already subtracts one second.
		timer=new Timer();
		timerTask=new MyTimerTask();
		timer.scheduleAtFixedRate(timerTask, 0, timer_unit);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.progressbar:
			if(nCurStatus==STATUS_INIT){
				VanchApplication.isTreatProcess=false;
				ActivityJump.jumpToDeviceScanActivity(this);
			}
			break;
		case R.id.control_start:
			// From READY or STOP a new session needs the checksum check first; the start command
			// is sent only when the CRC_INDEX_DATA reply matches.
			if((nCurStatus==STATUS_READY)||(nCurStatus==STATUS_STOP)){
				showDeviceStartUI();
				CRCCheck();
				nCurStatus=STATUS_START;
			}else if(nCurStatus==STATUS_PAUSE){
				showDeviceStartUI();
				sendMsg(CMD_RESUME_PROCESS);
				nCurStatus=STATUS_RESUME;
				if(timer==null){
					startTimer();
				}
			}else{
				// Any other status, START and RESUME included, pauses: the device gets the pause
				// command and the tick stops while the remaining time is kept.
				showDevicePauseUI();
				sendMsg(CMD_PAUSE_PROCESS);
				nCurStatus=STATUS_PAUSE;
				if(timer!=null){
					timer.cancel();
					timer=null;
					timerTask.cancel();
					timerTask=null;
				}
			}
			break;
		case R.id.control_add:
			if((nCurStatus==STATUS_START)||(nCurStatus==STATUS_PAUSE)||(nCurStatus==STATUS_RESUME)){
				addIRate();
			}
			break;
		case R.id.control_minus:
			if((nCurStatus==STATUS_START)||(nCurStatus==STATUS_PAUSE)||(nCurStatus==STATUS_RESUME)){
				minusIRate();
			}
			break;
		case R.id.control_end:
			// Stop works from any status: the layout returns to start-only, the device gets the
			// stop command, and the countdown and bar are reset.
			showDeviceConnectUI();
			mBLEHanlder.obtainMessage(CMD_STOP_PROCESS).sendToTarget();
			nCurStatus=STATUS_STOP;
			stopRefreshProgress();
			if(timer!=null){
				timer.cancel();
				timer=null;
				timerTask.cancel();
				timerTask=null;
				timer_couting=mCurTreatTime*1000;
				totalTime=mCurTreatTime*1000;
			}
			break;

		default:
			break;
		}
	}
	private void setTitleName() {
		// Mode -2 takes the current treatment's own values; modes 0 and 1 take region 0 of the
		// clicked treatment, and mode 2 takes region 1. The chosen index and hash are also copied
		// into VanchApplication's static fields.
		int mode = intent.getIntExtra("mode", -1);
		switch (mode) {
		case -2:
			treatment=CurTreatment.getCurTreatment(CurTreatment.CUR_TREAT_TYPE);
			setCenterTitle(treatment.name);
			mCurHash=treatment.hashValue;
			index=treatment.index;
			position=treatment.positon;
			mCurTreatTime=treatment.time;
			break;
		case 0:
			treatment=CurTreatment.getCurTreatment(CurTreatment.CUR_CLICK_TREAT_TYPE);
			setTitle(treatment.name,getResources().getString(R.string.rehabilitation_program));
			mCurHash=treatment.regionHashValue[0];
			index=treatment.regionIndex[0];
			position=treatment.regionPosition[0];
			mCurTreatTime=treatment.regionTime[0];
			break;
		case 1:
			treatment=CurTreatment.getCurTreatment(CurTreatment.CUR_CLICK_TREAT_TYPE);
			setCenterTitle(getResources().getString(R.string.dysmenorrhea_program));
			mCurHash=treatment.regionHashValue[0];
			index=treatment.regionIndex[0];
			position=treatment.regionPosition[0];
			mCurTreatTime=treatment.regionTime[0];
			break;
		case 2:
			treatment=CurTreatment.getCurTreatment(CurTreatment.CUR_CLICK_TREAT_TYPE);
			setTitle(treatment.name,getResources().getString(R.string.acupuncture_program));
			mCurHash=treatment.regionHashValue[1];
			index=treatment.regionIndex[1];
			position=treatment.regionPosition[1];
			mCurTreatTime=treatment.regionTime[1];
			break;
		default:
			break;
		}
		VanchApplication.index=index;
		VanchApplication.hashValue=mCurHash;
	}
	
	private void setTitle(String name ,String mode){
		// For CN or TW locales the last two characters of the name are dropped before the mode is
		// appended, e.g. a six-character name keeps its first four; other locales join name and
		// mode with a space.
		if (name.equals(getResources().getString(R.string.dysmenorrheabeta))) {
			setCenterTitle(getResources().getString(R.string.dysmenorrhea_program));
		} else {
			if (getResources().getConfiguration().locale.getCountry().equals("CN")
					|| getResources().getConfiguration().locale.getCountry().equals("TW")) {
				setCenterTitle(name.substring(0, name.length()-2)+mode);
			} else {
				setCenterTitle(name + " " + mode);
			}
		}
	}
	
	/**
	 * Strength stays within 0 to 100; each step updates the label and sends the new value as arg1
	 * of CMD_IRATE.
	 */
	private void addIRate(){
		if(mCurStrong<100){
			mCurStrong++;
			if(tv_strength!=null){tv_strength.setText(mCurStrong+"");}
			sendMsg(CMD_IRATE, mCurStrong, 0);
		}
	}
	private void minusIRate(){
		if(mCurStrong>0){
			mCurStrong--;
			if(tv_strength!=null){tv_strength.setText(mCurStrong+"");}
			sendMsg(CMD_IRATE, mCurStrong, 0);
		}
	}
	private void minusIRateZero(){
		mCurStrong=0;
		if(tv_strength!=null){tv_strength.setText(mCurStrong+"");}
		sendMsg(CMD_IRATE, 0, 0);
	}
	/**
	 * Unlike add and minus, this sets any value without a range check; it is called with 20 after
	 * a matching checksum.
	 */
	private void setIRate(int rate){
		mCurStrong=rate;
		if(tv_strength!=null){tv_strength.setText(mCurStrong+"");}
		sendMsg(CMD_IRATE, rate, 0);
	}
	
	
	/**
	 * Messages are dropped once the activity is finishing; otherwise they queue in order on the
	 * command thread, so a strength sent before a start command is written first.
	 */
	private void sendMsg(int what){
		if(!isFinishing()){mBLEHanlder.obtainMessage(what).sendToTarget();}
	}
	private void sendMsg(int what,int arg1,int arg2){
		if(!isFinishing()){mBLEHanlder.obtainMessage(what,arg1,arg2).sendToTarget();}
	}
	
	private BLEHanlder mBLEHanlder=null;
	/**
	 * Gives the command handler its own looper so device writes run off the UI thread; mBLEHanlder
	 * is assigned on that thread once run starts.
	 */
	private class BLEThread extends Thread{

		@Override
		public void run() {
			Looper.prepare();
			mBLEHanlder=new BLEHanlder();
			Looper.loop();
		}
		
	}
	private BLEThread mBLEThread=null;
	/**
	 * Maps each command code to one VanchApplication.write call; CMD_IRATE passes arg1 as the
	 * strength.
	 */
	private class BLEHanlder extends Handler{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CMD_START_PROCESS:
				VanchApplication.write(GattAttributes.STATUS_START);
				break;
			case CMD_PAUSE_PROCESS:
				VanchApplication.write(GattAttributes.STATUS_PAUSE);
				break;
			case CMD_RESUME_PROCESS:
				VanchApplication.write(GattAttributes.STATUS_RESUME);
				break;
			case CMD_STOP_PROCESS:
				VanchApplication.write(GattAttributes.STATUS_STOP);
				break;
			case CMD_IRATE:
				int rate=msg.arg1;
				VanchApplication.write(GattAttributes.STATUS_SET_RATE,rate);
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * Runs on the Timer's thread and posts messages to mUIHandler for every view change.
	 */
	private class MyTimerTask extends TimerTask{

		@Override
		public void run() {
			// E.g. with 3000 ms left, the ticks leave 2000, then 1000, then 0, and the last one
			// ends the session.
			timer_couting=timer_couting-timer_unit;
			// At zero the task cancels itself, marks STOP and posts the reset; UI_SHOW_CONNECTED
			// then enables start so that a new session can begin.
			if(timer_couting<=0){
				cancel();
				nCurStatus=STATUS_STOP;
				mUIHandler.post(new Runnable() {

					@Override
					public void run() {
						stopRefreshProgress();
					}
				});
				mUIHandler.obtainMessage(UI_SHOW_CONNECTED).sendToTarget();
			}else{
				mUIHandler.obtainMessage(UI_REFRESH_PROCESS, timer_couting,0).sendToTarget();
			}
		}
		
	}

	private final BroadcastReceiver mGattUpdateReceiver= new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action=intent.getAction();
			// In a run-state reply byte 2 is 0, 1 or 2; states 1 and 2 apply only when byte 3
			// matches this program's index, otherwise the screen goes back to READY.
			if(IntentAction.SEACH_RUN_STATUS.equals(action)){
				notifyValue=intent.getByteArrayExtra("value");
				if(notifyValue==null||notifyValue.length<7){
					return;
				}
				// Strength and running index are taken before the state switch, so they update
				// even when the reply is for another program.
				mCurStrong=notifyValue[6];
				nCurIndex=notifyValue[3];
				switch (notifyValue[2]) {
				case 0:
					showStart();
					break;
				case 1:	
					if(notifyValue[3]==index){
						if(notifyValue.length<13){
							break;
						}
						// Bytes 9-10 give the total seconds and bytes 11-12 the elapsed seconds,
						// high byte first; e.g. 0x02,0x58 and 0x00,0x64 give 600 and 100, so
						// 500000 ms remain.
						int time=(notifyValue[9] << 8) + Math.abs(notifyValue[10]&0xFF);
						int curtime=(notifyValue[11] << 8) + Math.abs(notifyValue[12]&0xFF);
						totalTime=(time-curtime)*1000;
						timer_couting=totalTime;
						nCurStatus=STATUS_START;
						// A timer starts only if none is running, so repeated status replies do
						// not stack tick tasks.
						if(timer==null){
							startTimer();
						}
						mUIHandler.obtainMessage(UI_SHOW_START).sendToTarget();
					}else{
						showStart();
					}
					break;
				case 2:
					if(notifyValue[3]==index){
						if(notifyValue.length<13){
							break;
						}
						//根据notifyValue[9]~[12]确定剩余时间
						int time=(notifyValue[9] << 8) + Math.abs(notifyValue[10]&0xFF);
						int curtime=(notifyValue[11] << 8) + Math.abs(notifyValue[12]&0xFF);
						totalTime=(time-curtime)*1000;
						timer_couting=totalTime;
						mUIHandler.obtainMessage(UI_REFRESH_PROCESS, timer_couting,0).sendToTarget();
						nCurStatus=STATUS_PAUSE;
						// The animation is attached and paused here, so a session found paused
						// shows its ring stopped instead of blank.
						img_round.setBackground(drawable);
						drawable.pauseAnimator();
						mUIHandler.obtainMessage(UI_SHOW_PAUSE).sendToTarget();
					}else{
						showStart();
					}
					break;
				default:
					break;
				}
			}else if(IntentAction.CRC_INDEX_DATA.equals(action)){
				byte[] byteValue=intent.getByteArrayExtra("value");
				if(byteValue==null){
					return;
				}
				// Bytes 5 and 6 hold a 16-bit checksum, high byte first, which is compared with
				// the sum of every unsigned byte in data; e.g. 0x01,0x00 gives 256, matching a
				// table whose bytes add up to 256.
				if(byteValue.length>=7){//设备公用CRC只解析前6位就可以
					int crc_one=0xFF&byteValue[5];
					int crc_two=0xFF&byteValue[6];
					int crcByteValue=(crc_one<<8)+crc_two;
					int crcValue=0;
					//先求播放码的校验和
					for(int i=0;i<data.length;i++){
						for(int j=0;j<data[i].length;j++){
							crcValue+=data[i][j]&0xFF;
						}
					}
					// On a match, strength 20 and the start command are queued in that order, the
					// countdown starts, and a start_plan analytics event carries the treatment
					// name. On a mismatch the table is downloaded, and DOWNLOAD_FINISH runs the
					// check again.
					if(crcByteValue==crcValue){
						setIRate(20);
						sendMsg(CMD_START_PROCESS);
						if(!drawable.isRunning()){
							tv_strength.setText(""+mCurStrong);
							img_round.setBackground(drawable);
							drawable.startAnimator();
						}
						if(timer==null){
							startTimer();
						}
						nCurIndex=index;
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("type", treatment.name);
						MobclickAgent.onEvent(TreatmentProcessActivity.this, "start_plan", map);
					}else{
						download();
					}
				}else{
					// A reply shorter than seven bytes triggers a download only for this exact
					// two-byte prefix; any other reply is ignored.
					if(byteValue.length>=2&&byteValue[0]==0x15&&byteValue[1]==0x00){
						download();
					}
				}
			}
			else if(IntentAction.DOWNLOAD_FINISH.equals(action)){
				if(dialog!=null){
					dialog.dismiss();
				}
				CRCCheck();
			}else if(IntentAction.TREATMENT_FIND_SERVICE.equals(action)){
				// Service found: query the run state again to rebuild the screen.
				queryRunStatus();
			}else if(IntentAction.TREATMENT_NO_SERVICE.equals(action)){
				// Service lost: stop the animation and return to INIT, where tapping the progress
				// bar opens device scanning, then reset the countdown.
				if(drawable.isRunning()){
					drawable.stop();					
					img_round.setBackgroundDrawable(null);
				}
				nCurStatus=STATUS_INIT;
				showDeviceDisconnectUI();
				stopRefreshProgress();
			}else if(IntentAction.POLE_DROP.equals(action)){
				// The screen and tick pause only when the device's running program is this one;
				// the drop dialog is shown in both cases.
				if(nCurIndex==index){
					nCurStatus=STATUS_PAUSE;
					showDevicePauseUI();
					if(timer!=null){
						timer.cancel();
						timer=null;
						timerTask.cancel();
						timerTask=null;
					}
				}
				showDropDialog();
			}
		}
	};
	private void queryRunStatus(){
		// Writes the run-state query; a pending drop flag from the intent is shown right after it.
		VanchApplication.write(2);
		if(isDrop){
			showDropDialog();
		}
	}
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(IntentAction.SEACH_RUN_STATUS);
		intentFilter.addAction(IntentAction.CRC_INDEX_DATA);
		intentFilter.addAction(IntentAction.DOWNLOAD_FINISH);
		intentFilter.addAction(IntentAction.TREATMENT_FIND_SERVICE);
		intentFilter.addAction(IntentAction.TREATMENT_NO_SERVICE);
		intentFilter.addAction(IntentAction.POLE_DROP);
		return intentFilter;
	}
	/**
	 * Shows the loading dialog, publishes position as VanchApplication.plan_index, then writes the
	 * set-index command; the dialog is dismissed on DOWNLOAD_FINISH.
	 */
	private void download(){
		dialog.show();
		dialog.setLoadContent(getResources().getString(R.string.download));
		VanchApplication.plan_index=position;
		VanchApplication.write(GattAttributes.STATUD_SET_INDEX_INFO);
	}
	/**
	 * Writes the checksum request; the receiver's CRC_INDEX_DATA branch compares the reply with
	 * data.
	 */
	private void CRCCheck(){
		// CRC校验
		VanchApplication.write(GattAttributes.CRC_INDEX_DATA);
	}
}
