/*
 * Checks the discover tab of MainActivity2: its list fills from the backend, a row opens
 * DiscoverDetailActivity with the article's URL, and with no network the list stays empty behind a
 * toast. The last test builds the detail screen alone and leaves it with its back button.
 */
package com.drabeto.relev.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabeto.relev.AppTestCase;
import com.drabeto.relev.activity.DiscoverDetailActivity;
import com.drabeto.relev.activity.MainActivity2;
import com.drabeto.relev.view.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DiscoverTabTest extends AppTestCase {

	@Test
	public void discoverTab() {
		MainActivity2 main = openTab(1);
		ListView list = main.findViewById(R.id.discover_list);
		// The list fills later, so the test waits for its 3 rows before reading row 1.
		until(() -> list.getCount() == 3);
		// The row view is built from the adapter at position 1, and the click is passed that view
		// with position and id 1.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("腰背痛理疗小知识", ((TextView) row.findViewById(R.id.discover_title)).getText().toString());
		list.performItemClick(row, 1, 1);
		DiscoverDetailActivity detail = next(main, DiscoverDetailActivity.class);
		String url = detail.getIntent().getStringExtra("url");
		assertTrue(url, url.endsWith("/Backend/Article?id=1"));
		assertEquals(url, shadowOf((WebView) detail.findViewById(R.id.disccover_details_web_view)).getLastLoadedUrl());
	}

	@Test
	public void discoverTabOffline() {
		// The network is cleared before the tab opens, so the first load already sees no
		// connection.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		ListView list = openTab(1).findViewById(R.id.discover_list);
		assertEquals(app.getString(R.string.check_your_network), ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getCount());
	}

	@Test
	public void discoverDetailLeftWithBack() {
		String url = "http://www.service.example/Backend/Article?id=1";
		ActivityController<DiscoverDetailActivity> detail = Robolectric.buildActivity(DiscoverDetailActivity.class,
				new Intent(app, DiscoverDetailActivity.class).putExtra("url", url)).setup();
		WebView web = detail.get().findViewById(R.id.disccover_details_web_view);
		detail.get().findViewById(R.id.title_banner_left_back).performClick();
		detail.pause();
		// Back followed by pause leaves exactly one reload on the WebView. Reporting that reload's
		// page start afterwards must not show any dialog.
		assertEquals(1, shadowOf(web).getReloadInvocations());
		// The reload starts the page again, as a WebView reports it.
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		assertNull(ShadowDialog.getLatestDialog());
	}
}
