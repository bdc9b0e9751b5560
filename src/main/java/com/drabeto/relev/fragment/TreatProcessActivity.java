/*
 * Runs one treatment session on a paired stimulation device, turning Bluetooth broadcasts into a
 * status state machine held in nCurStatus and a matching screen state. Taps on the dial and bottom
 * buttons become command codes posted to a background looper thread, which writes them to the
 * device through VanchApplication.write. Before a run, treat() checks whether the device already
 * holds the selected plan: if so it asks for a checksum, otherwise it downloads the plan, and the
 * checksum reply is compared with a byte sum of the local plan table. While running, a
 * java.util.Timer counts the remaining milliseconds down once a second and posts each value to the
 * UI handler. The broadcast receiver, the timer thread and the click handlers all read and write
 * the same fields: status, intensity, timer objects and countdown.
 */
package com.drabeto.relev.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeto.relev.base.BaseActivity;
import com.drabeto.relev.common.CircleSeekBar;
import com.drabeto.relev.common.CircleSpreadAnimationView;
import com.drabeto.relev.common.CurTreatment;
import com.drabeto.relev.common.DropTipsDialog;
import com.drabeto.relev.common.LoadDialog;
import com.drabeto.relev.common.TipsDialog;
import com.drabeto.relev.config.GattAttributes;
import com.drabeto.relev.config.IntentAction;
import com.drabeto.relev.config.TreatmentData;
import com.drabeto.relev.model.Treatment;
import com.drabeto.relev.utils.AppUtils;
import com.drabeto.relev.view.R;
import com.drabeto.relev.view.VanchApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Launch extras pick the plan, mark it as the one already running, seed the intensity and request
 * an electrode-drop prompt.
 */
public class TreatProcessActivity extends BaseActivity
{
	/* 本UI相关操作 */
	// treatment fragment ui show
	private static final int UI_SHOW_INIT = 0;
	/**
	 * Message codes for mUIHandler; UI_SHOW_CONNECTED draws the ready and stopped state, and
	 * UI_STOP_PROCESS empties the dial.
	 */
	private static final int UI_SHOW_START = 1;
	private static final int UI_SHOW_CONNECTED = 2;
	private static final int UI_SHOW_PAUSE = 3;
	private static final int UI_REFRESH_PROCESS = 4;
	//结束，刷新进度条表盘
	private static final int UI_STOP_PROCESS = 5;

	/* 蓝牙发送的线程命令 */
	// 线程启动命令
	private static final int CMD_START_PROCESS = 8;
	// 暂停命令
	private static final int CMD_PAUSE_PROCESS = 9;
	// 恢复命令
	private static final int CMD_RESUME_PROCESS = 10;
	// 结束命令
	private static final int CMD_STOP_PROCESS = 11;

	// 运行强度调节
	private static final int CMD_IRATE = 12;

	// 治疗状态
	public static final int STATUS_INIT = 0;
	/**
	 * The order of these values matters: the start listener treats anything below STATUS_READY as
	 * "no usable device" and opens the scan screen instead of sending a command.
	 */
	public static final int STATUS_DOWNLOAD = 1;
	public static final int STATUS_READY = 2;
	public static final int STATUS_START = 3;
	public static final int STATUS_PAUSE = 4;
	public static final int STATUS_STOP = 5;

	// 第一步操作(对应蓝牙command)
	public static final int STEP_START = 0;
	// 第二步操作
	public static final int STEP_SET_INDEX_INFO = 1;
	// 第三步操作
	public static final int STEP_GET_INDEX_INFO = 2;
	// 第四步操作
	public static final int STEP_DOWNLOAD_INDEX_DATA = 3;
	// 第五步操作
	public static final int STEP_DOWNLOAD_FINISH = 4;

	/* 治疗指导，按照治疗方案的分类显示 */
	private String[] mTipTexts = { "请将电极贴放置于肩部一侧如图标志的红点位置。如果双侧疼痛，请在治疗完毕后"
			+ "，换到对侧相同位置再来一次。", "请将电极贴放置于腰部一侧如图标志的红点位置。如果双侧疼痛，请在"
			+ "治疗完毕后，换到对侧相同位置再来一次。", "请将电极贴放置于小腿一侧如图标志的红点位置。" };
	/**
	 * Parallel to mTipTexts; both are indexed by position 0 to 2 in showTips.
	 */
	private int[] mTipImages = { R.drawable.shoulder_position,
			R.drawable.waist_posiont, R.drawable.leg_position };
	// 强度调节
	private int mIRateStrong;
	/* Layout */
	// 圆形进度条
	private CircleSeekBar mCircleSeekBar;
	// 呼吸灯
	private CircleSpreadAnimationView mCircleSpreadAnimationView;

	// 状态1：圆进度条显示字体
	private TextView mTreatTextStatus;
	/**
	 * Shows the intensity as a percentage while running or paused, or the plan length in minutes
	 * when ready.
	 */
	private TextView mTreatSubText;

	// 运行，暂停按钮
	private ImageView mStartButton;

	// 底部功能按钮
	private ImageView mBottomStartButton;
	private ImageView mBottomAddButton;
	private ImageView mBottomMinusButton;
	private ImageView mBottomStopButton;

	private TextView tv_start;

	/* intent receive */
	// 当前治疗方案
	private Treatment mTreatment = null;
	// 当前状态，查看 执行治疗的状态
	private int nCurStatus = STATUS_INIT;

	// 设备返回的运行状态数据
	private byte[] value;
	
	
	
	//判断是哪个方案(接收广播中使用)
	private int position = -1;
	//判断是哪个正在运行的方案
	private String isCur = "";
	/**
	 * Created on first use in showDropDialog and reused after that.
	 */
	DropTipsDialog dropTipsDialog = null;
	//是否需要提示电极脱落
	private String isDrop = "no";

	/**
	 * Loading dialog shown by download() and dismissed when DOWNLOAD_FINISH arrives.
	 */
	LoadDialog dialog = null;
	TipsDialog tipsDialog = null;
	/* BroadCast */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver()
	{
		// The receiver runs on the main thread, so it can touch views directly; progress still
		// goes through mUIHandler so that the same drawing code serves the timer thread.
		@SuppressLint("CommitPrefEdits")
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();
			//1.下载完成
			if (IntentAction.DOWNLOAD_FINISH.equals(action))
			{
				if (dialog!=null)
				{
					dialog.dismiss();
				}
				// Runs the plan lookup again now that the download is done, which leads on to the
				// checksum request or another download.
				treat();
			}
			else if (IntentAction.PLAN_START.equals(action))
			{
				nCurStatus = STATUS_START;
				
				mUIHandler.obtainMessage(UI_SHOW_START).sendToTarget();
			}
			else if (IntentAction.PLAN_PAUSE.equals(action))
			{
				nCurStatus = STATUS_PAUSE;
				mUIHandler.obtainMessage(UI_SHOW_PAUSE).sendToTarget();
				// The pause screen is queued first and the timer is cancelled here at once, so the
				// countdown keeps its remaining milliseconds for the resume.
				if (timer != null)
				{
					timer.cancel();
					timer = null;
					timerTask.cancel();
					timerTask = null;
				}
			}
			else if (IntentAction.PLAN_RESUME.equals(action))
			{
				nCurStatus = STATUS_START;
				mUIHandler.obtainMessage(UI_SHOW_START).sendToTarget();
			}
			else if (IntentAction.PLAN_STOP.equals(action))
			{
				nCurStatus = STATUS_STOP;
				// Resets the countdown to the full plan length and empties the dial before the
				// ready screen is drawn.
				stopRefreshProgress();
				mCircleSpreadAnimationView.stopViewAnimation();
				mUIHandler.obtainMessage(UI_SHOW_CONNECTED).sendToTarget();
				if (timer != null)
				{
					timer.cancel();
					timer = null;
					timerTask.cancel();
					timerTask = null;
					
					timer_couting = mTreatment.time * 1000;
					mTotalProcessTime = mTreatment.time * 1000;
				}
			}
			//电极脱落提示
			else if (IntentAction.POLE_DROP.equals(action))
			{
				// The dialog sets the status back to STATUS_INIT, and treat() then asks the device
				// for its state again.
				showDropDialog();
				treat();
			}
			// 未发现蓝牙
			else if (IntentAction.NO_SERVICE.equals(action))
			{
				if (mCircleSpreadAnimationView != null)
				{
					mCircleSpreadAnimationView.stopViewAnimation();
				}
				nCurStatus = STATUS_INIT;
				mUIHandler.obtainMessage(UI_SHOW_INIT).sendToTarget();
				stopRefreshProgress();
			}
			// 发现蓝牙可以通信
			else if (IntentAction.TREATMENT_FIND_SERVICE.equals(action))
			{
				treat();
			}
			else if (IntentAction.RUN_STATUS.equals(action))
			{
				// The payload is used as follows. Byte 2 is the run state: 0 goes to ready, 1 to
				// running, 2 to paused. Byte 3 is the plan id, compared with hashValue[4]. Byte 6
				// is the intensity. Bytes 9-10 hold the total seconds and bytes 11-12 the elapsed
				// seconds, each high byte first. Payloads shorter than 13 bytes are ignored.
				byte[] status = intent.getByteArrayExtra("value");
				if (status == null || status.length < 13)
				{
					return;
				}
				value = status;
				mIRateStrong = value[6];
				
				if (value[2] == 0)
				{
					showStart();
				}
				if (value[2] == 1)
				{
					if (value[3]==CurTreatment.getCurTreatment().hashValue[4])
					{
						// Example: bytes 9-10 = 0x04,0xB0 give (4<<8)+176 = 1200 s, and bytes
						// 11-12 = 0x00,0x3C give 60 s, so 1,140,000 ms remain.
						int time=(value[9]<<8)+Math.abs(value[10] & 0xff);
						int curtime=(value[11]<<8)+Math.abs(value[12] & 0xff);					    					
						mTotalProcessTime = (time-curtime)*1000;
						// Starting the countdown from the device's own remaining time keeps the
						// dial in step with a session that was already under way when this screen
						// opened.
						timer_couting = mTotalProcessTime;
						nCurStatus = STATUS_START;
						mUIHandler.obtainMessage(UI_SHOW_START).sendToTarget();
					}else
					{
						// The device is running some other plan, so this screen shows the selected
						// plan as ready.
						showStart();
					}
					
				}
				if (value[2] == 2)
				{
					if (value[3]==CurTreatment.getCurTreatment().hashValue[4])
					{
						int time=(value[9]<<8)+Math.abs(value[10] & 0xff);
						int curtime=(value[11]<<8)+Math.abs(value[12] & 0xff);
						mTotalProcessTime = (time-curtime)*1000;
						timer_couting = mTotalProcessTime;
						// The progress is posted before the pause screen because showPause does
						// not redraw the dial, and the paused screen still has to show the
						// remaining time.
						mUIHandler.obtainMessage(UI_REFRESH_PROCESS,
								timer_couting, 0).sendToTarget();
						nCurStatus = STATUS_PAUSE;
						mUIHandler.obtainMessage(UI_SHOW_PAUSE).sendToTarget();
					}else 
					{
						showStart();
					}

				}

			}
			else if (IntentAction.CRC_INDEX_DATA.equals(action)) 
			{
				// The device reports a 16-bit sum in bytes 5-6, high byte first, and it must equal
				// the sum of every byte of the local plan table read as unsigned. Example: table
				// bytes 0x01 and 0xFF add to 256, so the device must report 0x01,0x00. A short
				// reply, or a position with no table, is ignored.
				byte[] byteValue = intent.getByteArrayExtra("value");
				if (byteValue == null || byteValue.length < 7 || data == null)
				{
					return;
				}
				int crc_one = byteValue[5] & 0xff;
				int crc_two = byteValue[6] & 0xff;
				int crcByteValue = (crc_one<<8)+crc_two;
				int crcValue = 0;
				
				for (int i = 0; i < data.length; i++) 
				 { 
					 for(int j=0;j<data[i].length;j++)
					 {
						 crcValue = crcValue+(data[i][j]&0xff);
						 
					 } 
				 }
				//校验通过
		    	if (crcByteValue==crcValue)
				{
					// A plan flagged as already running writes command 2 instead of resetting to
					// ready; any other plan gets the full-length ready state and the placement
					// guide.
					if (isCur.equals("yes"))
					{
						VanchApplication.write(2);
					}
					else {
						showStart();
					}
					
					if (isDrop.equals("yes")) 
					{
						showDropDialog();
					}					
				}else
				{	
					// A checksum mismatch downloads the plan again, so every failed check starts a
					// new download.
					download();
				}				
					
			}

		}
	};

	/* BLE Thread */
	private BLEHanlder mBLEHanlder = null;
	private BLEThread mBLEThread = null;

	/* timer */

	private Timer timer = null;
	private TimerTask timerTask = null;

	//数据
	private byte[][] data = null;

	/**
	 * Turns command codes into device writes. It runs on BLEThread's looper, so the writes happen
	 * off the main thread; intensity arrives in arg1.
	 */
	private class BLEHanlder extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{

				case CMD_START_PROCESS:
					{			
							VanchApplication.write(GattAttributes.STATUS_START);
					}
					break;
				case CMD_PAUSE_PROCESS:
					{
						VanchApplication.write(GattAttributes.STATUS_PAUSE);
					}
					break;
				case CMD_RESUME_PROCESS:
					{
						VanchApplication.write(GattAttributes.STATUS_RESUME);
					}
					break;
				case CMD_STOP_PROCESS:
					{
						VanchApplication.write(GattAttributes.STATUS_STOP);
					}
					break;
				case CMD_IRATE:
					{
						// rate is a percentage from 0 to 100: it is 20 at start and moves by
						// single steps from the plus and minus buttons.
						int rate = msg.arg1;
						VanchApplication.write(GattAttributes.STATUS_SET_RATE,rate);
					}
					break;

				default:
					break;
			}
		}
	}

	private class BLEThread extends Thread
	{
		@Override
		public void run()
		{
			// The looper must be prepared before the handler is built on this thread. mBLEHanlder
			// stays null until this has run, and loop() blocks until onDestroy quits it.
			Looper.prepare();
			mBLEHanlder = new BLEHanlder();
			Looper.loop();
		}
	}

	/**
	 * Built as a field, so it is bound to the main thread's looper; the timer thread and the
	 * receiver both post here.
	 */
	private Handler mUIHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case UI_SHOW_INIT:
					{
						showInit();
						break;
					}
				case UI_SHOW_START:
					{
						
						showStart("15m 25s",mIRateStrong);
						break;
					}
				case UI_SHOW_CONNECTED:
					{
						showConnected();
						break;
					}
				case UI_SHOW_PAUSE:
					{						
						showPause("15m 25s",mIRateStrong);
						break;
					}

				case UI_REFRESH_PROCESS:
					{
						refreshProcessProgress(msg.arg1);
						break;
					}

				case UI_STOP_PROCESS:
					{
						// arg1 is the full plan time and the maximum is the same value, so
						// progress comes out as 0 and the dial is empty.
						int seekBarProgess = mCircleSeekBar.getProgressMax()
								- msg.arg1;
						mCircleSeekBar.setProgress(seekBarProgess);

						break;
					}
				default:
					break;
			}
		}
	};

	/* util */
	//本次治疗时间
	private int mTotalProcessTime = 0;
	// 计时一次的间隔
	private int timer_unit = 1000;
	// 计时时间
	private int timer_couting;

	/**
	 * Fixed rate with no initial delay, so the first tick comes at once. Example: 1,200,000 ms
	 * shows as 1,199,000 right away.
	 */
	private void startTimer()
	{
		timer = new Timer();
		timerTask = new MyTimerTask();
		timer.scheduleAtFixedRate(timerTask, 0, timer_unit);
	}

	/**
	 * 定时操作
	 */
	private class MyTimerTask extends TimerTask
	{
		@Override
		public void run()
		{
			// Runs on the Timer's own thread. Only an exact zero ends the run; every other value
			// is posted as progress.
			timer_couting = timer_couting - timer_unit;
			if (timer_couting == 0)
			{
				// Stops later runs of this task; the stop sequence below then cancels the Timer
				// and clears both fields.
				cancel();
				// 结束的处理回到UI线程
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						nCurStatus = STATUS_STOP;
						stopRefreshProgress();
						mCircleSpreadAnimationView.stopViewAnimation();
						mUIHandler.obtainMessage(UI_SHOW_CONNECTED).sendToTarget();
					}
				});
			}
			else
			{
				mUIHandler.obtainMessage(UI_REFRESH_PROCESS, timer_couting, 0)
						.sendToTarget();
			}
		}
	}

	/**
	 * Unlike stopRefreshProgress, this leaves timer_couting alone, so showStart later picks up
	 * where the countdown was paused.
	 */
	private void pauseRefreshProgress()
	{
		if (timer != null)
		{
			timer.cancel();
			timer = null;
			timerTask.cancel();
			timerTask = null;
		}
	}

	private void stopRefreshProgress()
	{
		if (timer != null)
		{
			timer.cancel();
			timer = null;
			timerTask.cancel();
			timerTask = null;
		}
		// Plan time is in seconds and is converted to milliseconds here, which needs mTreatment to
		// be non-null.
		timer_couting = mTreatment.time * 1000;
		mTotalProcessTime = mTreatment.time * 1000;
		mUIHandler.obtainMessage(UI_STOP_PROCESS, timer_couting, 0)
				.sendToTarget();

	}

	//强度调节
	private void setIRate(int rate)
	{
		// Used before each start to send 20% along with the label update.
		mIRateStrong = rate;
		if (mTreatSubText!=null)
		{
			mTreatSubText.setText("强度："+mIRateStrong+"%");
		}

		sendMsg(CMD_IRATE, rate, 0);
	}

	private void addIRate()
	{
		// Keeps the value between 0 and 100 in steps of 1; a press at 100 still resends 100.
		if (mIRateStrong < 100)
		{
			mIRateStrong += 1;
		}
		if (mTreatSubText!=null)
		{
			mTreatSubText.setText("强度："+mIRateStrong+"%");
		}

		// Swapping the sizes makes the intensity line the large one while it is being adjusted.
		mTreatSubText.setTextSize(24);
		mTreatTextStatus.setTextSize(13);
		sendMsg(CMD_IRATE, mIRateStrong, 0);
	}

	private void minusIRate()
	{
		if (mIRateStrong > 0)
		{
			mIRateStrong -= 1;
		}
		if (mTreatSubText!=null)
		{
			mTreatSubText.setText("强度："+mIRateStrong+"%");
		}
		
		mTreatSubText.setTextSize(24);
		mTreatTextStatus.setTextSize(13);
		sendMsg(CMD_IRATE, mIRateStrong, 0);
	}
	
	/**
	 * Reached by a long press on the minus button; it sends 0 to the device at once.
	 */
	private void minusIRateZero()
	{
		mIRateStrong = 0;
		if (mTreatSubText!=null)
		{
			mTreatSubText.setText("强度："+mIRateStrong+"%");
		}
		
		mTreatSubText.setTextSize(24);
		mTreatTextStatus.setTextSize(13);
		sendMsg(CMD_IRATE, 0, 0);
	}

	private void sendMsg(int cmd)
	{
		// Drops commands once the activity is finishing. It needs mBLEHanlder to exist, which
		// holds only after BLEThread has started.
		if (!isFinishing())
		{
			mBLEHanlder.obtainMessage(cmd).sendToTarget();
		}
	}

	private void sendMsg(int cmd, int arg1, int arg2)
	{
		if (!isFinishing())
		{
			mBLEHanlder.obtainMessage(cmd, arg1, arg2).sendToTarget();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.treat_process_fragment);
		// Views are set up by init() before the receiver is registered, so early broadcasts find
		// the widgets in place.
		VanchApplication.context = this;
		init();
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
	}

	private void init()
	{
		// With no extras, the defaults stay: position -1, so no plan table, "" for isCur and "no"
		// for isDrop.
		Bundle bundle = getIntent().getExtras();
		if (bundle!=null)
		{
			position = bundle.getInt("position");
			isCur    = bundle.getString("isCur");
			mIRateStrong = bundle.getInt("strong");
			isDrop  = bundle.getString("isDrop");
		}
		String title = "";
		mTreatment = CurTreatment.getCurTreatment();
		if (mTreatment != null)
		{
			title = mTreatment.name;
			mTotalProcessTime = mTreatment.time;
		}
		setCenterTitle(title);
		setLeftBack(R.drawable.iconarrowleft);

		initView();
		initEvents();
		
		//按方案选择对应的数据
		if (position==0) 
		{
			data = TreatmentData.data3;
		}
		else if (position==1) 
		{
			data = TreatmentData.data2;			
		}
		else if (position==2) 
		{
			data = TreatmentData.data1;			
		}
	}

	/**
	 * 返回String格式为Mm Ss
	 * 
	 * @param time 毫秒
	 */
	private String formateTimer(int time)
	{
		// Example: 3,725,000 ms removes 1 hour to leave 125,000 ms, which is 2 min and 5 s, so the
		// result is "02m 05s".
		int hour = 0;
		int min = 0;
		int sec = 0;

		if (time >= 60 * 60 * 1000)
		{
			hour = time / (60 * 60 * 1000);
			time = time - hour * 60 * 60 * 1000;
		}

		if (time >= 60 * 1000)
		{
			min = time / (60 * 1000);
			time = time - min * 60 * 1000;
		}
		sec = time / 1000;
		return formateNumber(min) + "m " + formateNumber(sec) + "s";
	}

	@SuppressLint("DefaultLocale")
	private String formateNumber(int number)
	{
		// Pads to two digits, so 5 becomes "05".
		return String.format("%02d", number);
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// This analytics pause call pairs with the resume call in onResume.
		MobclickAgent.onPause(this);
		if (tipsDialog!=null)
		{
			// Closes the placement guide when the screen leaves the foreground.
			tipsDialog.dismiss();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		MobclickAgent.onResume(this);
		// Set true here and false in onDestroy.
		VanchApplication.isTreatProcess = true;
		// The command thread is created only once, however many times the screen resumes.
		if (mBLEThread == null)
		{
			mBLEThread = new BLEThread();
			mBLEThread.start();
		}
	    // On every resume a connected device is queried again through treat(); otherwise the
	    // disconnected state is drawn.
	    if (VanchApplication.isConnect)
		{
			treat();
		}else
		{
			showInit();
		}	
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Stops further broadcasts, resets the countdown and drops any progress messages still
		// queued before the command thread is shut down.
		unregisterReceiver(mGattUpdateReceiver);
		stopRefreshProgress();
		mUIHandler.removeMessages(UI_REFRESH_PROCESS);
		VanchApplication.isTreatProcess = false;
		if (mBLEHanlder != null)
		{
			// quitSafely lets messages that are already due run before the loop ends.
			mBLEHanlder.getLooper().quitSafely();
		}
	}

	private void initView()
	{
		dialog = new LoadDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(AppUtils.keylistener);
		mCircleSpreadAnimationView = (CircleSpreadAnimationView) findViewById(R.id.treat_round_bg);

		mCircleSeekBar = (CircleSeekBar) findViewById(R.id.treat_round_process);
		// The maximum is in milliseconds, the same unit as timer_couting and the progress
		// messages.
		mCircleSeekBar.setProgressMax(CurTreatment.getCurTreatment().time * 1000);
		mStartButton = (ImageView) findViewById(R.id.treat_round_process_button);
		tv_start = (TextView) findViewById(R.id.tv_start);

		mTreatTextStatus = (TextView) findViewById(R.id.treat_round_process_text);
		mTreatSubText = (TextView) findViewById(R.id.treat_round_process_subtext);

		mBottomStartButton = (ImageView)findViewById(R.id.start_pause);
		mBottomAddButton = (ImageView)findViewById(R.id.add);
		mBottomMinusButton = (ImageView)findViewById(R.id.minus);
		mBottomStopButton = (ImageView)findViewById(R.id.end);

		// This "fetching data" state stays until a broadcast or onResume replaces it.
		showConnecting();
	}

	private void initEvents()
	{

		View.OnClickListener startListener = new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Which command a tap sends depends on the status. Below READY it opens device
				// scanning. At READY or STOP it sets 20% and starts. At START it pauses, and at
				// PAUSE it resumes. The status itself changes only when the device answers with a
				// broadcast.
				if (nCurStatus<STATUS_READY)
				{
					Intent intent = new Intent();
					intent.setClass(TreatProcessActivity.this.getApplicationContext(), DeviceScanActivity.class);
					startActivity(intent);
				}else
				{
					if (nCurStatus == STATUS_READY||nCurStatus == STATUS_STOP)
					{
						setIRate(20);
						// The start event is also logged to analytics with the plan name.
						sendMsg(CMD_START_PROCESS);
						HashMap<String, String> map = new HashMap<String, String>();  
						map.put("type", CurTreatment.getCurTreatment().name);
						MobclickAgent.onEvent(TreatProcessActivity.this , "start_plan" , map);
					}
					else
					{
						if (nCurStatus!=STATUS_PAUSE)
						{
							sendMsg(CMD_PAUSE_PROCESS);	
						}else 
						{
							sendMsg(CMD_RESUME_PROCESS);
						}
					}
				}
			}
		};

		mCircleSeekBar.setOnClickListener(startListener);
		mStartButton.setOnClickListener(startListener);
		mBottomStartButton.setOnClickListener(startListener);

		mBottomAddButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Stepping up works in both running and paused states, while stepping down only
				// works while running.
				if (nCurStatus == STATUS_START
						|| nCurStatus == STATUS_PAUSE)
				{
					addIRate();
				}
			}
		});

		mBottomMinusButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (nCurStatus == STATUS_START)
				{
					minusIRate();
				}
			}
		});
	
		mBottomMinusButton.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) 
			{
				if (nCurStatus == STATUS_START)
				{
					minusIRateZero();
				}
				// Returning false lets the click also fire on release, so minusIRate runs at 0,
				// the value stays at 0, and 0 is sent again.
				return false;
			}
		});

		mBottomStopButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Posts directly, without sendMsg's check for a finishing activity.
				mBLEHanlder.obtainMessage(CMD_STOP_PROCESS).sendToTarget();
			}
		});
	}


	/**
	 * Disconnected state: every bottom control is disabled and shows its inactive image.
	 */
	private void showInit()
	{
		mTreatTextStatus.setVisibility(View.VISIBLE);
		mTreatTextStatus.setText("设备未连接");
		mTreatTextStatus.setTextColor(Color.parseColor("#555454"));
		mTreatSubText.setVisibility(View.VISIBLE);
		mTreatSubText.setText("请在“我的设备”进行连接");
		mTreatSubText.setTextColor(Color.parseColor("#aeaeae"));
		mTreatSubText.setTextSize(13);
		mTreatTextStatus.setTextSize(24);

		mBottomStartButton.setEnabled(false);
		mBottomAddButton.setEnabled(false);
		mBottomMinusButton.setEnabled(false);
		mBottomStopButton.setEnabled(false);

		mBottomStartButton.setBackgroundResource(R.drawable.control_start_n);
		mBottomAddButton.setBackgroundResource(R.drawable.control_add_n);
		mBottomMinusButton.setBackgroundResource(R.drawable.control_minus_n);
		mBottomStopButton.setBackgroundResource(R.drawable.control_end_n);

		mStartButton.setVisibility(View.GONE);
	}
	
	private void showConnecting()
	{
		mTreatTextStatus.setVisibility(View.VISIBLE);
		mTreatTextStatus.setText("数据获取中");
		mTreatTextStatus.setTextColor(Color.parseColor("#555454"));
		mTreatSubText.setVisibility(View.VISIBLE);
		mTreatSubText.setText("……");
		mTreatSubText.setTextColor(Color.parseColor("#aeaeae"));
		mTreatSubText.setTextSize(16);
		mTreatTextStatus.setTextSize(24);

		mBottomStartButton.setEnabled(false);
		mBottomAddButton.setEnabled(false);
		mBottomMinusButton.setEnabled(false);
		mBottomStopButton.setEnabled(false);

		mBottomStartButton.setBackgroundResource(R.drawable.control_start_n);
		mBottomAddButton.setBackgroundResource(R.drawable.control_add_n);
		mBottomMinusButton.setBackgroundResource(R.drawable.control_minus_n);
		mBottomStopButton.setBackgroundResource(R.drawable.control_end_n);

		mStartButton.setVisibility(View.GONE);
	}
	
	private void showInitTreat()
	{
		mTreatTextStatus.setVisibility(View.VISIBLE);
		mTreatTextStatus.setText("设备已连接");
		mTreatTextStatus.setTextColor(Color.parseColor("#555454"));
		mTreatSubText.setVisibility(View.VISIBLE);
		mTreatSubText.setText("正在初始化方案");
		mTreatSubText.setTextColor(Color.parseColor("#aeaeae"));

		mStartButton.setVisibility(View.GONE);
		
		mTreatSubText.setTextSize(13);
		mTreatTextStatus.setTextSize(24);
	}

	/**
	 * Ready state: only start is enabled, and the plan seconds are shown as whole minutes, so 1200
	 * shows as 20.
	 */
	private void showConnected()
	{
		mTreatTextStatus.setVisibility(View.VISIBLE);
		mTreatTextStatus.setText("开始");
		mTreatTextStatus.setTextColor(Color.parseColor("#555454"));
		mTreatSubText.setVisibility(View.VISIBLE);
		mTreatSubText.setText(mTreatment.time / 60 + "分钟");
		mTreatSubText.setTextColor(Color.parseColor("#aeaeae"));

		mStartButton.setVisibility(View.GONE);

		mTreatSubText.setTextSize(13);
		mTreatTextStatus.setTextSize(24);
		tv_start.setText("开始");
		
		mBottomStartButton.setEnabled(true);
		mBottomAddButton.setEnabled(false);
		mBottomMinusButton.setEnabled(false);
		mBottomStopButton.setEnabled(false);

		mBottomStartButton.setBackgroundResource(R.drawable.control_start);
		mBottomAddButton.setBackgroundResource(R.drawable.control_add_n);
		mBottomMinusButton.setBackgroundResource(R.drawable.control_minus_n);
		mBottomStopButton.setBackgroundResource(R.drawable.control_end_n);

		// A live countdown is ended and reset when this state appears.
		if (timerTask!= null)
		{
			mCircleSpreadAnimationView.stopViewAnimation();
			stopRefreshProgress();
		}

	}

	/**
	 * Running state: all controls are enabled and the countdown starts only if no timer exists, so
	 * repeated start messages do not stack timers.
	 */
	private void showStart(String position,int strong)
	{
		mTreatTextStatus.setVisibility(View.VISIBLE);
		
		mTreatTextStatus.setTextColor(Color.parseColor("#555454"));

		tv_start.setText("暂停");
		mTreatSubText.setVisibility(View.VISIBLE);
		mTreatSubText.setText("强度："+strong+"%");
		mTreatSubText.setTextColor(Color.parseColor("#aeaeae"));

		mStartButton.setVisibility(View.GONE);
		
		mTreatSubText.setTextSize(13);
		mTreatTextStatus.setTextSize(24);

		if (mCircleSpreadAnimationView != null)
		{
			mCircleSpreadAnimationView.startViewAnimation();
		}
		
		mBottomStartButton.setEnabled(true);
		mBottomAddButton.setEnabled(true);
		mBottomMinusButton.setEnabled(true);
		mBottomStopButton.setEnabled(true);

		mBottomStartButton.setBackgroundResource(R.drawable.control_pause);
		mBottomAddButton.setBackgroundResource(R.drawable.control_add);
		mBottomMinusButton.setBackgroundResource(R.drawable.control_minus);
		mBottomStopButton.setBackgroundResource(R.drawable.control_end);

		if (timer == null)
		{
			startTimer();
		}
	}

	/**
	 * Paused state: start and stop stay enabled, and the animation and countdown freeze.
	 */
	private void showPause(String position,int strong)
	{
		mTreatTextStatus.setVisibility(View.VISIBLE);
		
		mTreatSubText.setTextSize(13);
		mTreatTextStatus.setTextSize(24);
		
		mTreatSubText.setVisibility(View.VISIBLE);
		mTreatSubText.setText("强度："+strong+"%");
		mTreatTextStatus.setTextColor(Color.parseColor("#555454"));
		mTreatSubText.setTextColor(Color.parseColor("#aeaeae"));
		tv_start.setText("开始");
		mStartButton.setVisibility(View.VISIBLE);
		 
		mBottomStartButton.setEnabled(true);
		mBottomAddButton.setEnabled(false);
		mBottomMinusButton.setEnabled(false);
		mBottomStopButton.setEnabled(true);

		mBottomStartButton.setBackgroundResource(R.drawable.control_start);
		mBottomAddButton.setBackgroundResource(R.drawable.control_add_n);
		mBottomMinusButton.setBackgroundResource(R.drawable.control_minus_n);
		mBottomStopButton.setBackgroundResource(R.drawable.control_end);

		if (mCircleSpreadAnimationView != null)
		{
			mCircleSpreadAnimationView.pauseViewAnimation(1);
			pauseRefreshProgress();
		}
	}

	/**
	 * 圆形进度条进度调整
	 * 
	 * @param number 剩余时间(毫秒)
	 */
	private void refreshProcessProgress(int number)
	{
		// The dial fills with elapsed time. Example: a maximum of 1,200,000 with 1,140,000
		// remaining gives 60,000.
		int seekBarProgess = mCircleSeekBar.getProgressMax() - number;
		mCircleSeekBar.setProgress(seekBarProgess);

		mTreatTextStatus.setText(formateTimer(number));
	}

	/**
	 * 根据选择的治疗方案，不同的治疗方案显示不同的治疗提示图片
	 */
	private void showTips()
	{
		// Any other position shows no guide.
		if (position==0)
		{
			showGuideTips(mTipTexts[0], mTipImages[0]);
		}
		else if (position==1) 
		{
			showGuideTips(mTipTexts[1], mTipImages[1]);
		}
		else if (position==2)
		{
			showGuideTips(mTipTexts[2], mTipImages[2]);
		}
		
	}

	private void showGuideTips(String strTips, int resImageId)
	{
		tipsDialog = new TipsDialog(this);
		tipsDialog.showDialog(strTips, resImageId);
	}

	/**
	 * 设备中已有当前方案则启动，否则下载当前方案。
	 */
	private void treat()
	{
		// The device's plan hash list has already been fetched, so an entry whose bytes 2 and 3
		// match hashValue[0] and [1] triggers a checksum request. No match starts a download, and
		// a missing list shows the disconnected state.
		if (VanchApplication.getHashValue)
		{
			if (VanchApplication.byteList!=null)
			{
				for (int i = 0; i < VanchApplication.byteList.size(); i++)
				{
					if (CurTreatment.getCurTreatment().hashValue[0] == VanchApplication.byteList.get(i)[2]&&CurTreatment.getCurTreatment().hashValue[1] == VanchApplication.byteList.get(i)[3])
					{
						VanchApplication.write(GattAttributes.CRC_INDEX_DATA);
						return;
					}
				}
				download();	
			}else
			{
				showInit();
			}
		}else 
		{
			// Without a characteristic, the global connection fields are cleared so the app treats
			// the device as disconnected. With one, the device is asked for its status.
			if (VanchApplication.mCharacteristic==null)
			{
				showInit();
				if (VanchApplication.mCurBluetoothGatt!=null)
				{
					VanchApplication.mBluetoothDeviceAddress = null;
					VanchApplication.mCurBluetoothGatt.close();
					VanchApplication.mCurBluetoothGatt = null;
					VanchApplication.getHashValue = false;
					VanchApplication.isConnect = false;
				}			
			}else
			{
				VanchApplication.write(GattAttributes.STATUS_INT);
			}
		}
	}
	


	
	
	/**
	 * 广播过滤
	 */
	private static IntentFilter makeGattUpdateIntentFilter()
	{
		// Only these actions reach the receiver above.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(IntentAction.DOWNLOAD_FINISH);//下载完成
		intentFilter.addAction(IntentAction.PLAN_START);//点击开始
		intentFilter.addAction(IntentAction.PLAN_PAUSE);//点击暂停
		intentFilter.addAction(IntentAction.PLAN_RESUME);//点击恢复
		intentFilter.addAction(IntentAction.PLAN_STOP);//点击结束
		intentFilter.addAction(IntentAction.POLE_DROP);
		intentFilter.addAction(IntentAction.NO_SERVICE);//没有蓝牙
		intentFilter.addAction(IntentAction.TREATMENT_FIND_SERVICE);//获取蓝牙特征值
		intentFilter.addAction(IntentAction.RUN_STATUS);
		intentFilter.addAction(IntentAction.CRC_INDEX_DATA);
		return intentFilter;
	}

	@Override
	public void onBackLisenter()
	{
		super.onBackLisenter();
		this.finish();
	}
	
	
    //显示电极脱落
    public void showDropDialog()
    {	
    	// Built once and reused across drops.
    	if (dropTipsDialog==null)
    	{
       	    dropTipsDialog = new DropTipsDialog(TreatProcessActivity.this);    		
    	}
    	dropTipsDialog.showDialog();
    	dropTipsDialog.setContent("请检查电极是否脱落，确认电极安放良好，"+"并继续治疗。");
		//判断是否开启震动
        if (settings.isEnableVirbrator())
        {
        	// Vibrates for 500 ms, but only when vibration is enabled in settings.
        	Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(500);	
        }
        // Clearing the flag keeps a later checksum pass from showing the prompt again. STATUS_INIT
        // makes a start tap open scanning until the device reports again.
        isDrop = "no";
    	nCurStatus = STATUS_INIT;
    	
    }
    
    /**
     * Resets the countdown to the full plan length, marks the session as ready and shows the
     * placement guide for the plan.
     */
    private void showStart()
    {
		showTips();
		mTotalProcessTime = mTreatment.time * 1000;
		timer_couting = mTotalProcessTime;
		nCurStatus = STATUS_READY;
		mUIHandler.obtainMessage(UI_SHOW_CONNECTED).sendToTarget();	
    }
    
    //下载
    private void download()
	{
    	// Shows the "initialising" text and the loading dialog, and stores the plan index for the
    	// application layer before the index-info command is written.
    	showInitTreat();
		dialog.show();
		dialog.setLoadContent("下载方案中");
		VanchApplication.plan_index = position;
	    VanchApplication.write(GattAttributes.STATUD_SET_INDEX_INFO);
	    
	}

}
