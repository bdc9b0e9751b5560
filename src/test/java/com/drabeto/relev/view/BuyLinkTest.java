/*
 * Checks the buy button on the welcome screen against the local backend. With the backend's normal
 * link, a click starts an ACTION_VIEW intent for that URL. With the link set to empty, a toast
 * shows the backend's no-link message and nothing starts. Offline, a click shows the network
 * toast, and with the server stopped it shows the server-failure toast. Each test puts the backend
 * back as it was in a finally block, so later tests are not affected.
 */
package com.drabeto.relev.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.drabeto.relev.AppTestCase;
import com.drabeto.relev.stubs.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class BuyLinkTest extends AppTestCase {

	private WelcomeActivity welcome;
	private View buy;

	@Before
	public void openWelcome() {
		welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The button is looked up once per test and reused, so both clicks in a test go to the
		// same welcome instance.
		buy = welcome.findViewById(R.id.btn_buy_or_know);
	}

	@Test
	public void buyLinkOpensTheServersLink() {
		buy.performClick();
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity on the next
		// line can still take it.
		until(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		Intent intent = shadowOf(welcome).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://shop.example/relev", intent.getDataString());
		// An empty link makes GetBuyLink answer result 0 with "暂无购买链接" and an empty buyLinkUrl,
		// which is the toast text awaited below.
		BackendServer.setBuyLink("");
		try {
			buy.performClick();
			until(() -> "暂无购买链接".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Null sends GetBuyLink back to reading buylink.txt. It runs in finally so that a
			// failed wait still restores the link.
			BackendServer.setBuyLink(null);
		}
		// The first intent was already taken off the queue, so null here means the second click
		// started nothing.
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}

	@Test
	public void buyLinkOfflineAndServerDownShowToasts() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored; setting the active network to null
		// makes the device look offline.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		buy.performClick();
		// This is asserted straight after the click, with no wait.
		assertEquals(welcome.getString(R.string.check_your_network), ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(network);
		// stop also clears the server's in-memory users, feedback and buy link.
		BackendServer.stop();
		try {
			buy.performClick();
			until(() -> welcome.getString(R.string.server_failed).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// This runs in finally so the server comes back even if the wait fails.
			BackendServer.start();
		}
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}
}
