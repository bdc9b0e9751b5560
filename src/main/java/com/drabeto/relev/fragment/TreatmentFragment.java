/*
 * Shows a fixed list of three treatment plans, plus a banner for the plan the device reports as
 * running, and starts TreatProcessActivity with a Bundle describing the chosen plan. onCreateView
 * builds the plan list and onActivityCreated wires the list and banner clicks. onResume and
 * onPause register and unregister a receiver for run-status and stop broadcasts. That receiver
 * updates mCurTreatIndex, strong and curValue, which the click handlers read later, so what a
 * click sends depends on the last broadcast received.
 */
package com.drabeto.relev.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabeto.relev.adapter.TreatmentAdapter;
import com.drabeto.relev.common.CurTreatment;
import com.drabeto.relev.common.FirstGuideTipsDialog;
import com.drabeto.relev.config.IntentAction;
import com.drabeto.relev.model.Treatment;
import com.drabeto.relev.view.R;
import com.drabeto.relev.view.VanchApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TreatmentFragment extends Fragment {
	private static String TAG = "TreatmentFragment";
	private TreatmentAdapter treatmentAdapter;
	private ListView planListView;
	private RelativeLayout curPlanLayout;
	private TextView curPlanText;
	private List<Treatment> treatments;
	private View view;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Byte 6 of the last run-status packet, stored sign-extended; every launch Bundle carries it
	 * as "strong", and it stays 0 until a packet arrives.
	 */
	private int strong = 0;
	/**
	 * 30 (the same value as the 0x1E written by the receiver) means no plan is running; while it
	 * holds, any plan counts as the current one.
	 */
	private byte mCurTreatIndex = 30;
	private byte[] value;
	/**
	 * Last run-status packet longer than six bytes; it stays null until one arrives, and the
	 * banner handler reads its bytes 3 to 5.
	 */
	private byte[] curValue;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		treatments = new ArrayList<Treatment>();
		// Plans are matched against device reports only by the last byte of each hashValue array
		// (3, 2 and 1 here).
		treatments.add(new Treatment("肩颈复健方案", "（No.04865）", 60 * 16, 0,
				new byte[] { 0x13, 0x01, 0, 8, 3 }));
		treatments.add(new Treatment("腰椎复健方案", "（No.04097）", 60 * 20, 1, new byte[] {
				0x10, 0x01, 0, 0x0a, 0x02 }));
		treatments.add(new Treatment("缓解痛经方案", "（No.04353）", 60 * 20, 2, new byte[] {
				0x11, 0x01, 0, 0x0a, 0x01 }));
		
		// Inflated without a parent; the fragment manager attaches the returned view itself.
		view = inflater.inflate(R.layout.treatment_fragment_layout, null, false);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews needs the view and the treatments list built in onCreateView, which has
		// already run when this callback fires.
		initViews();
		showTips();
	}

	private void initViews() {
		curPlanLayout = (RelativeLayout) view.findViewById(R.id.curPlan_layout);
		curPlanText = (TextView) view.findViewById(R.id.tv_curplan);
		planListView = (ListView) view.findViewById(R.id.plan_list);
		treatmentAdapter = new TreatmentAdapter(getActivity(), treatments);
		planListView.setAdapter(treatmentAdapter);

		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				if (pos <= treatments.size()) {
					Bundle bundle = new Bundle();
					// Both branches fill the same keys and differ only in isCur. Example: after a
					// packet with byte 3 equal to 0x02, tapping the second plan sends "yes" and
					// tapping the first sends "no".
					if (treatments.get(pos).hashValue[4] == mCurTreatIndex
							|| mCurTreatIndex == 30) {
						CurTreatment.createCurTreatment(treatments.get(pos), CurTreatment.OPER_RUN_TREATMENT,
								CurTreatment.STEP_ORIGIN);
						bundle.putByteArray("hashValue",
								treatments.get(pos).hashValue);
						bundle.putInt("position", pos);
						bundle.putString("isCur", "yes");
						bundle.putString("isDrop", "no");
						bundle.putInt("strong", strong);
						
					} else {
						CurTreatment.createCurTreatment(treatments.get(pos), CurTreatment.OPER_RUN_TREATMENT,
								CurTreatment.STEP_ORIGIN);
						bundle.putByteArray("hashValue",
								treatments.get(pos).hashValue);
						bundle.putInt("position", pos);
						bundle.putString("isCur", "no");
						bundle.putString("isDrop", "no");
						bundle.putInt("strong", strong);
					}
					Intent intent = new Intent();
					intent.setClass(getActivity(), TreatProcessActivity.class);
					intent.putExtras(bundle);
					getActivity().startActivity(intent);
			}
		}
	};
	planListView.setOnItemClickListener(itemClickListener);
	
	curPlanLayout.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			// Stops at the first plan matching the running one, or at index 0 when nothing is
			// running. Each non-matching index instead overwrites the Bundle with an unknown plan,
			// so with no match it ends holding the last index.
			for(int i=0; i<treatments.size();i++){
				if(mCurTreatIndex == treatments.get(i).hashValue[4] || mCurTreatIndex == 30 ){
					CurTreatment.createCurTreatment(treatments.get(i), CurTreatment.OPER_RUN_TREATMENT,
							CurTreatment.STEP_ORIGIN);
					bundle.putByteArray("hashValue",
							treatments.get(i).hashValue);
					bundle.putInt("position", i);
					bundle.putString("isCur", "yes");
					bundle.putString("isDrop", "no");
					bundle.putInt("strong", strong);
					break;
				}else{
					// Builds the unknown plan's hash from bytes 4, 5 and 3 of the last status
					// packet held in curValue.
					byte[] hashValue = new byte[]{curValue[4], curValue[5], 0, '1', curValue[3]};
					Treatment unknownTreatment = new Treatment("未知方案", "00769", 1, 40, 1, 60*15,hashValue);
					CurTreatment.createCurTreatment(unknownTreatment, CurTreatment.OPER_RUN_TREATMENT, CurTreatment.STEP_ORIGIN);
					bundle.putByteArray("hashValue",
							unknownTreatment.hashValue);
					bundle.putInt("position", i);
					bundle.putString("isCur", "yes");
					bundle.putString("isDrop", "no");
					bundle.putInt("strong", strong);
				}
			}
			Intent intent = new Intent();
			intent.setClass(getActivity(), TreatProcessActivity.class);
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
		}
	});
	}

	public void showGuideTips() {
		FirstGuideTipsDialog fragmentDialog = new FirstGuideTipsDialog();
		fragmentDialog.setCancelable(false);
		fragmentDialog.setTargetFragment(this, 0);
		fragmentDialog.show(getFragmentManager(),
				FirstGuideTipsDialog.class.getName());
	}

	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(IntentAction.SEACH_RUN_STATUS);
		intentFilter.addAction(IntentAction.TREATMENT_STOP);
		return intentFilter;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so status broadcasts update the banner only
		// while the fragment is resumed.
		getActivity().registerReceiver(mGattUpdateReceiver,
				makeGattUpdateIntentFilter());
		// 友盟统计
		MobclickAgent.onPageStart(TAG);

		mBluetoothAdapter = VanchApplication.bluetoothAdapter;
		// Asks the user to enable Bluetooth only while isOpenBluetooth is still set;
		// onActivityResult clears it on refusal, so a declined request is not repeated on every
		// resume.
		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
			if (VanchApplication.isOpenBluetooth) {
				// 未打开蓝牙
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, VanchApplication.REQUEST_ENABLE_BT);
			}
		} else {
			// 未连接蓝牙
			if (!VanchApplication.isConnect) {
				// isFristScanning is cleared in onPause, so automatic scanning happens only on
				// resumes before the first pause.
				if (VanchApplication.isFristScanning) {
					VanchApplication.scanLeDevice(true);
				}
			} else {// 已连接蓝牙
				VanchApplication.isTreatProcess = false;
				// write(2) is sent only once a characteristic has been obtained.
				if (VanchApplication.isOpenBluetooth
						&& VanchApplication.mCharacteristic != null) {
					VanchApplication.write(2);
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		getActivity().unregisterReceiver(mGattUpdateReceiver);
		// Clearing this stops later onResume calls from starting a scan.
		VanchApplication.isFristScanning = false;
	}

	/**
	 * 广播接收器
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (IntentAction.SEACH_RUN_STATUS.equals(action)) {// 检测到运行状态
				value = intent.getByteArrayExtra("value");
				// Byte 6 is read below, so shorter packets are ignored entirely.
				if (value.length > 6) {
					curValue = value;
					// 待机状态，隐藏当前方案
					if (value[2] == (byte) 0x00) {
						mCurTreatIndex = 0x1E;
						curPlanLayout.setVisibility(View.GONE);
					}
					// 运行中，显示当前方案
					if (value[2] == (byte) 0x01 || value[2] == (byte) 0x02) {
						curPlanLayout.setVisibility(View.VISIBLE);
						// Each pass sets mCurTreatIndex to byte 3 and the text to unknown until a
						// plan matches and breaks. Example: with byte 3 equal to 0x01 the loop
						// runs to the third plan and shows its name.
						for (int i = 0; i < treatments.size(); i++) {
							if (value[3] == treatments.get(i).hashValue[4]) {
								mCurTreatIndex = value[3];
								curPlanText.setText("当前运行："
										+ treatments.get(i).name);
								break;
							} else {
								mCurTreatIndex = value[3];
								curPlanText.setText("当前运行：" + "未知方案");
							}
						}
					}
					strong = value[6];
				}
			} else if (IntentAction.TREATMENT_STOP.equals(action)) {// 治疗停止
				// Resets to the no-plan value so the next click treats any plan as current.
				mCurTreatIndex = 30;
				curPlanLayout.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case VanchApplication.REQUEST_ENABLE_BT:// 请求打开蓝牙
			// On acceptance scanning starts right away; on refusal the flag is cleared so onResume
			// stops asking.
			if (resultCode == Activity.RESULT_OK) {
				VanchApplication.scanLeDevice(true);
			} else {
				// 打开蓝牙失败
				VanchApplication.isOpenBluetooth = false;
			}
			break;

		default:
			break;
		}
	}

	private void showTips() {
		// Defaults to true, so the guide dialog appears on every creation until something stores
		// false under this key.
		boolean isFirstUseTreatment = VanchApplication.getInstance()
				.getSharedPreferences()
				.getBoolean("first_use_treatment_page", true);
		if (isFirstUseTreatment) {
			showGuideTips();
		}
	}
}
