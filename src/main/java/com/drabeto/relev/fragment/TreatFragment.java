/*
 * Lists the treatment programmes by body area and tracks whether the connected device is running
 * one. On resume it registers a broadcast receiver, then starts a BLE scan if no device is
 * connected, or calls VanchApplication.write(2) if one is. RUN_STATUS broadcasts are matched
 * against a lazily built treatment table to show a "now running" banner and record the running
 * treatment in CurTreatment. Stop and no-service broadcasts clear that state. A tap on a list item
 * opens either a confirmation dialog or the running treatment's progress screen, depending on that
 * recorded state and the last reported region index.
 */
package com.drabeto.relev.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabeto.relev.activity.DialogActivity;
import com.drabeto.relev.activity.TreatmentProcessActivity;
import com.drabeto.relev.adapter.CategoryAdapter;
import com.drabeto.relev.base.VanchApplication;
import com.drabeto.relev.common.ActivityJump;
import com.drabeto.relev.config.ConnectState;
import com.drabeto.relev.config.GattAttributes;
import com.drabeto.relev.config.IntentAction;
import com.drabeto.relev.model.Category;
import com.drabeto.relev.model.CurTreatment;
import com.drabeto.relev.model.Treatment;
import com.drabeto.relev.view.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class TreatFragment extends Fragment implements View.OnClickListener {
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	/**
	 * Kept across onCreateView calls so the inflated layout and its listeners are built once and
	 * reused when the fragment's view is recreated.
	 */
	private View view;

	// 治疗类型列表
	private ListView treat_list;
	private CategoryAdapter categoryAdapter;
	private ArrayList<Category> categories;
	// 蓝牙适配器
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Last RUN_STATUS payload: byte 2 is nonzero while a treatment runs, byte 3 is the region
	 * index, and bytes 4 and 5 are compared with a treatment's two hash bytes.
	 */
	private byte[] notify_value = null;
	/**
	 * Built on first use by getTreatmentList and reused for every later status broadcast.
	 */
	private ArrayList<Treatment> treatmentNameList = null;
	private RelativeLayout layout_cur_run;
	private TextView tv_cur_run;
	// 当前治疗的部位
	private byte mCurTreatIndex = (byte) 0x1E;

	private String mParam1;
	private String mParam2;

	protected boolean isCreate = false;

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param param1
	 *            Parameter 1.
	 * @param param2
	 *            Parameter 2.
	 * @return A new instance of fragment TreatFragment.
	 */
	public static TreatFragment newInstance(String param1, String param2) {
		TreatFragment fragment = new TreatFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public TreatFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}

		isCreate = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment

		categories = getData();
		// Inflated without a parent, so the same view can be returned again later.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_treat, null);
			initView();
		}

		// A reused view may still be attached to the container from an earlier onCreateView; it is
		// detached first, because returning a view that already has a parent makes the framework
		// throw.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private void initView() {
		treat_list = (ListView) view.findViewById(R.id.treat_list);
		categoryAdapter = new CategoryAdapter(getActivity(), categories);
		treat_list.setAdapter(categoryAdapter);
		treat_list.setOnItemClickListener(new ItemClickListener());
		tv_cur_run = (TextView) view.findViewById(R.id.tv_cur_run);
		layout_cur_run = (RelativeLayout) view
				.findViewById(R.id.layout_cur_run);
		layout_cur_run.setOnClickListener(this);
		mBluetoothAdapter = VanchApplication.mBluetoothAdapter;
		// A missing or disabled adapter triggers the system enable prompt; its answer arrives in
		// onActivityResult under request code 1.
		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, 1);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("TreatFragment"); // 统计页面
		// 注册广播接收Service找到的信息
		getActivity().registerReceiver(mGattUpdateReceiver,
				makeGattUpdateIntentFilter());

		// The receiver is already registered at this point, so returning early still leaves
		// onPause's unregister balanced.
		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
			return;
		}
		// Not connected: the banner is hidden until a status broadcast confirms a running
		// treatment, and scanning starts. Connected: the process flag is cleared and write(2) is
		// sent, but only once a characteristic is available.
		if (VanchApplication.connectStatus != ConnectState.STATE_CONNECTED)// 未连接
		{
			layout_cur_run.setVisibility(View.GONE);
			VanchApplication.scanLeDevice(true);

		} else // 已连接
		{
			if (VanchApplication.mCharacteristic != null) {
				VanchApplication.isTreatProcess = false;
				VanchApplication.write(2);
			}

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		case 1:

			// Scanning starts only if the user agreed to turn Bluetooth on; a refusal leaves the
			// list usable without a device.
			if (resultCode == Activity.RESULT_OK) {
				VanchApplication.scanLeDevice(true);
			}
			break;
		default:
			break;

		}
	}

	// 动作监听
	private static IntentFilter makeGattUpdateIntentFilter() {
		// The filter must list every action the receiver handles; any action not added here never
		// reaches onReceive.
		final IntentFilter intentFilter = new IntentFilter();
		// 找到服务
		intentFilter.addAction(IntentAction.FIND_SERVICE);
		intentFilter.addAction(IntentAction.RUN_STATUS);
		intentFilter.addAction(IntentAction.TREATMENT_STOP);
		intentFilter.addAction(IntentAction.NO_SERVICE);
		return intentFilter;
	}

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			// Sends the same write(2) as a resume while connected, so a service found after
			// connecting gets the same request.
			if (action.equals(IntentAction.FIND_SERVICE)) {// 有服务怎么办
				VanchApplication.write(2);
			} else if (action.equals(IntentAction.RUN_STATUS)) {
				notify_value = intent.getByteArrayExtra("value");
				// Only the first table entry whose two hash bytes equal payload bytes 4 and 5 is
				// used; if none match, the banner and the stored index stay as they were.
				if (notify_value[2] != 0x00) {// 运行状态
					ArrayList<Treatment> treatNameList = getTreatmentList();
					for (int i = 0; i < treatNameList.size(); i++) {
						if (notify_value[4] == treatNameList.get(i).hashValue[0]
								&& notify_value[5] == treatNameList.get(i).hashValue[1]) {
							layout_cur_run.setVisibility(View.VISIBLE);
							// Stored so later list taps can tell whether the tapped item covers
							// the running region.
							mCurTreatIndex = notify_value[3];
							tv_cur_run.setText(getResources().getString(
									R.string.current_run)
									+ treatNameList.get(i).name);
							CurTreatment.createCurTreatment(
									treatNameList.get(i),
									CurTreatment.CUR_TREAT_TYPE);
							break;
						}
					}
				} else {// 未在运行
					showFreeStatus();

				}

			} else if (IntentAction.TREATMENT_STOP.equals(action)) {
				// A stop and a lost service both reset to the idle state, the same as a status
				// whose run byte is 0.
				showFreeStatus();
			} else if (IntentAction.NO_SERVICE.equals(action)) {
				showFreeStatus();
			}

		}
	};

	/*
	 * 获取listView集合
	 */
	private ArrayList<Category> getData() {
		// 集合包含治疗组的集合
		ArrayList<Category> listData = new ArrayList<Category>();
		// 创建治疗组实体
		Category categoryOne = new Category(new Treatment(
				getResources().getString(R.string.shoulder)));
		// Each item takes its name, icon, a number, and the time, hash, index and position values
		// from GattAttributes, followed by an ordinal from 0 to 5 and a flag; a Category is headed
		// by a name-only Treatment.
		categoryOne.addItem(new Treatment(getResources().getString(
				R.string.shoulder_week), R.drawable.icon_cure_shoulder1, 960,
				GattAttributes.shoulder_time, GattAttributes.shoulder_hashValue,
				GattAttributes.shoulder_index, GattAttributes.shoulder_position,
				0, false));
		categoryOne.addItem(new Treatment(
				getResources().getString(R.string.neck),
				R.drawable.icon_cure_shoulder2, 960,
				GattAttributes.neck_shoulder_time,
				GattAttributes.neck_shoulder_hashValue,
				GattAttributes.neck_shoulder_index,
				GattAttributes.neck_shoulder_position, 1, true));

		Category categoryTwo = new Category(new Treatment(
				getResources().getString(R.string.lowback)));
		categoryTwo.addItem(new Treatment(getResources().getString(
				R.string.lumbar), R.drawable.icon_cure_lumbar, 1200,
				GattAttributes.lumbar_time, GattAttributes.lumbar_hashValue,
				GattAttributes.lumbar_index, GattAttributes.lumbar_position, 2,
				true));

		Category categoryThree = new Category(new Treatment(
				getResources().getString(R.string.knee)));
		categoryThree.addItem(new Treatment(getResources().getString(
				R.string.above_the_knee), R.drawable.icon_above_the_knee, 1440,
				GattAttributes.above_knee_time,
				GattAttributes.above_knee_hashValue,
				GattAttributes.above_knee_index,
				GattAttributes.above_knee_position, 3, false));
		categoryThree.addItem(new Treatment(getResources().getString(
				R.string.below_the_knee), R.drawable.icon_below_the_knee, 1800,
				GattAttributes.below_knee_time,
				GattAttributes.below_knee_hashValue,
				GattAttributes.below_knee_index,
				GattAttributes.below_knee_position, 4, true));

		Category categoryFour = new Category(new Treatment(getResources()
				.getString(R.string.dysmenorrhea)));
		categoryFour.addItem(new Treatment(getResources().getString(
				R.string.dysmenorrheabeta), R.drawable.icon_cure_algomenorrhea,
				1800, GattAttributes.dysmenorrhea_time,
				GattAttributes.dysmenorrhea_hashValue,
				GattAttributes.dysmenorrhea_index,
				GattAttributes.dysmenorrhea_position, 5, true));

		// 将创建好的实体加到集合中
		listData.add(categoryOne);
		// Four categories are added in display order, holding 2, 1, 2 and 1 items.
		listData.add(categoryTwo);
		listData.add(categoryThree);
		listData.add(categoryFour);
		return listData;
	}

	private class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The raw list position goes straight to the adapter, and the item it returns is cast
			// to Treatment.
			Treatment treatment = (Treatment) (categoryAdapter
					.getItem(position));
			Intent intent = new Intent();
			// With nothing running, the tapped item is recorded as the clicked treatment and the
			// dialog opens. Otherwise the progress screen opens if the stored region matches
			// either of the item's region indexes or is still the 0x1E idle value; any other
			// region records the click and opens the dialog.
			if (CurTreatment.getCurTreatment(CurTreatment.CUR_TREAT_TYPE) == null) {
				CurTreatment.createCurTreatment(treatment,
						CurTreatment.CUR_CLICK_TREAT_TYPE);
				intent.setClass(getActivity(), DialogActivity.class);
			} else if (mCurTreatIndex == treatment.regionIndex[0]
					|| mCurTreatIndex == treatment.regionIndex[1]
					|| mCurTreatIndex == 0x1E) {
				intent.putExtra("mode", -2);
				intent.putExtra("isDrop", false);
				intent.setClass(getActivity(), TreatmentProcessActivity.class);
			} else {
				CurTreatment.createCurTreatment(treatment,
						CurTreatment.CUR_CLICK_TREAT_TYPE);
				intent.setClass(getActivity(), DialogActivity.class);
			}

			startActivity(intent);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TreatFragment");
		// Pairs with the registration in onResume, and the scan stops so it does not run while the
		// list is hidden.
		getActivity().unregisterReceiver(mGattUpdateReceiver);
		VanchApplication.scanLeDevice(false);
	}

	private ArrayList<Treatment> getTreatmentList() {
		// Entry i combines name i with entry i of each GattAttributes array, so those arrays must
		// be at least as long as the treatmentName resource.
		if (treatmentNameList == null) {
			treatmentNameList = new ArrayList<Treatment>();
			String treatmentName[] = getResources().getStringArray(
					R.array.treatmentName);
			for (int i = 0; i < treatmentName.length; i++) {
				treatmentNameList.add(new Treatment(treatmentName[i],
						GattAttributes.treatmentHashValue[i],
						GattAttributes.treatmentTime[i],
						GattAttributes.indexs[i], GattAttributes.positions[i]));
			}
		}
		return treatmentNameList;
	}

	/**
	 * 未在运行状态显示
	 */
	private void showFreeStatus() {
		// 0x1E is the same value the field starts with and means no known region; clearing the
		// running record also sends the next item tap to the dialog.
		mCurTreatIndex = (byte) 0x1E;
		layout_cur_run.setVisibility(View.GONE);
		CurTreatment.destroyCurTreatment(CurTreatment.CUR_TREAT_TYPE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_cur_run:
			// Opens the progress screen with mode -2, the same mode the item-click path passes for
			// a running treatment.
			ActivityJump.jumpToTreatmentProcessAcivity(getActivity(), -2);
			break;
		}
	}

}
