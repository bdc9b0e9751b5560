/*
 * Shows a list of articles fetched from the server and, when a row is tapped, opens the detail
 * screen with that article's URL. The view and the list adapter are created on the first
 * onCreateView, which also sends the only request; later calls reuse the same view. The JSON reply
 * is parsed into the list the adapter already holds, so a notify is enough to show the new rows.
 */
package com.drabeto.relev.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.drabeto.relev.activity.DiscoverDetailActivity;
import com.drabeto.relev.adapter.DiscoverListAdapter;
import com.drabeto.relev.https.HttpDataCallBack;
import com.drabeto.relev.https.RelevHttp;
import com.drabeto.relev.model.DiscoverInfo;
import com.drabeto.relev.utils.AppUtils;
import com.drabeto.relev.view.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 发现界面：服务器上的文章列表，点击打开详情页
 */
public class DiscoverFragment extends Fragment {
	private View view;
	private ListView discover_list;
	private DiscoverListAdapter discoverListAdapter;
	private ArrayList<DiscoverInfo> discoverInfos = new ArrayList<DiscoverInfo>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 视图只创建一次，数据只请求一次
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_discover, null);
			initView();
			getDiscoverData();
		}
		// A cached view may still be attached to its previous container, and a view can only have
		// one parent, so it is detached before it is returned.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private void initView() {
		discover_list = (ListView) view.findViewById(R.id.discover_list);
		discoverListAdapter = new DiscoverListAdapter(getActivity(), discoverInfos);
		discover_list.setAdapter(discoverListAdapter);
		discover_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("url", discoverInfos.get(position).getUrl());
				intent.setClass(getActivity(), DiscoverDetailActivity.class);
				startActivity(intent);
			}
		});
	}

	// 获取第一页发现数据
	private void getDiscoverData() {
		// When offline, only a toast is shown and no request is made; because the view is cached,
		// the list is not requested again later.
		if (!AppUtils.isNetworkConnected(getActivity())) {
			Toast.makeText(getActivity(), getResources().getString(R.string.check_your_network), Toast.LENGTH_SHORT).show();
			return;
		}
		RelevHttp.GetDiscoverData(1, 20, new HttpDataCallBack() {
			@Override
			public void HttpSuccess(String json) {
				try {
					// Each element must have title, describe, img_url and url strings; a missing
					// key throws, which keeps the entries already added but skips the notify.
					JSONArray array = new JSONObject(json).getJSONArray("discoverInfo");
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						DiscoverInfo info = new DiscoverInfo();
						info.setTitle(object.getString("title"));
						info.setDescribe(object.getString("describe"));
						info.setImg_url(object.getString("img_url"));
						info.setUrl(object.getString("url"));
						discoverInfos.add(info);
					}
					discoverListAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void HttpFail(int failCode) {
				Toast.makeText(getActivity(), getResources().getString(R.string.server_failed), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
