/*
 * Opens rows of MyFragment on MainActivity2's third tab and checks the screens they lead to: the
 * help list and its expand toggle, the feedback form with its checks and BackendServer's count,
 * the seven-page device guide with its dots, the version screens, the app update check, and the
 * contact and terms pages. MainActivity2 shows its own update dialog at start, so prompt tells
 * dialogs apart by their owning activity. The recycled-row test calls the help list's adapter
 * directly to show that expanded state follows the list position, not the reused view.
 */
package com.drabeto.relev.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drabeto.relev.AppTestCase;
import com.drabeto.relev.common.UpdateVersionDialog;
import com.drabeto.relev.stubs.BackendServer;
import com.drabeto.relev.view.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MineScreensTest extends AppTestCase {

	/** MainActivity2's third tab, then MyFragment's row, to the screen it opens. */
	private <T extends Activity> T row(int rowId, Class<T> cls) {
		// openTab clicks the third tab and idles the looper, so the row is in the layout before it
		// is looked up.
		MainActivity2 main = openTab(2);
		main.findViewById(rowId).performClick();
		return next(main, cls);
	}

	@Test
	public void helpList() {
		HelpFeedBackActivity help = row(R.id.tv_help_feedback, HelpFeedBackActivity.class);
		ListView list = help.findViewById(R.id.feed_back_list);
		assertEquals(4, list.getAdapter().getCount());
		// Both rows are taken before any toggle so the test can show that expanding one leaves the
		// other collapsed.
		View first = list.getChildAt(0), second = list.getChildAt(1);
		assertEquals("电极贴脱落怎么办？", ((TextView) second.findViewById(R.id.feed_back_list_title)).getText());
		TextView toggle = second.findViewById(R.id.tv_zhankai);
		// Expanding shows the image layout and raises the content to 15 lines while the first row
		// stays collapsed; a second tap goes back to the hidden image and 2 lines.
		toggle.performClick();
		assertEquals("收起", toggle.getText());
		assertEquals(View.VISIBLE, second.findViewById(R.id.img_layout).getVisibility());
		assertEquals(15, ((TextView) second.findViewById(R.id.feed_back_list_content)).getMaxLines());
		assertEquals(View.GONE, first.findViewById(R.id.img_layout).getVisibility());
		toggle.performClick();
		assertEquals("展开", toggle.getText());
		assertEquals(View.GONE, second.findViewById(R.id.img_layout).getVisibility());
		assertEquals(2, ((TextView) second.findViewById(R.id.feed_back_list_content)).getMaxLines());
	}

	@Test
	public void feedBack() {
		HelpFeedBackActivity help = row(R.id.tv_help_feedback, HelpFeedBackActivity.class);
		help.findViewById(R.id.title_banner_right).performClick();
		FeedBackActivity feed = next(help, FeedBackActivity.class);
		// Read before submitting, so the final check counts only this test's feedback, whatever
		// earlier tests left on the server.
		int before = BackendServer.feedbackCount();
		// Each try pairs an email and content with the toast it should raise: empty email, empty
		// content, then an email without a domain; the count check at the end shows that none
		// reached the server.
		String[][] tries = { { "", "连不上" }, { "user@example.com", "" }, { "user@", "连不上" } };
		String[] toasts = { "联系邮箱不能为空！", "反馈内容不能为空！", "邮箱格式不正确！" };
		for (int i = 0; i < tries.length; i++) {
			((EditText) feed.findViewById(R.id.et_email)).setText(tries[i][0]);
			((EditText) feed.findViewById(R.id.feedback_content)).setText(tries[i][1]);
			feed.findViewById(R.id.btn_submit).performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
		((EditText) feed.findViewById(R.id.et_email)).setText("user@example.com");
		feed.findViewById(R.id.btn_submit).performClick();
		// The reply comes from another thread, so the result layout is awaited; once it shows, the
		// form layout is hidden.
		until(() -> feed.findViewById(R.id.result_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, feed.findViewById(R.id.activity_feed_back).getVisibility());
		assertEquals(before + 1, BackendServer.feedbackCount());
	}

	@Test
	public void deviceExplainPages() {
		DeviceExplainActivity explain = row(R.id.tv_device_explain, DeviceExplainActivity.class);
		ViewPager pager = explain.findViewById(R.id.guidePages);
		ViewGroup dots = explain.findViewById(R.id.viewGroup);
		// Pager and dot row both hold 7 entries; selecting page 2 marks dot 2 with point_select
		// and leaves dot 0 as point.
		assertEquals(7, pager.getAdapter().getCount());
		assertEquals(7, dots.getChildCount());
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.point_select, shadowOf(dots.getChildAt(2).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.point, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		// The test reads the pager's child 2 as page 2 and expects its image to be built from
		// explain3.
		ImageView page = (ImageView) ((ViewGroup) pager.getChildAt(2)).getChildAt(0);
		assertEquals(R.drawable.explain3, shadowOf(page.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void versionInfo() {
		VersionInfoActivity info = row(R.id.tv_version_info, VersionInfoActivity.class);
		assertEquals("版本号：1.0", text(info, R.id.version_number));
		info.findViewById(R.id.update_app).performClick();
		next(info, VersionUpdateActivity.class);
	}

	/** The update prompt VersionUpdateActivity shows (MainActivity2 shows its own at start). */
	private static Dialog prompt(Activity owner) {
		// Dismissed dialogs are skipped, and the base context is compared because the dialog's
		// context wraps its activity; this leaves out MainActivity2's own prompt.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof UpdateVersionDialog && d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == owner) {
				return d;
			}
		}
		return null;
	}

	/**
	 * Goes from version info to the update screen and taps the app-update row, which sends the
	 * version request; callers wait for its outcome.
	 */
	private VersionUpdateActivity checkAppUpdate() {
		VersionInfoActivity info = row(R.id.tv_version_info, VersionInfoActivity.class);
		info.findViewById(R.id.update_app).performClick();
		VersionUpdateActivity update = next(info, VersionUpdateActivity.class);
		update.findViewById(R.id.app_update_layout).performClick();
		return update;
	}

	@Test
	public void appUpdateCheck() {
		VersionUpdateActivity update = checkAppUpdate();
		until(() -> prompt(update) != null);
		Dialog dialog = prompt(update);
		assertEquals("1.修复已知问题\n2.优化蓝牙连接", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
		// The manual button starts an ACTION_VIEW intent for the download link and closes the
		// prompt.
		dialog.findViewById(R.id.tv_manual_connection).performClick();
		Intent view = shadowOf(update).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.service.example/Backend/files/relev-1.1.apk", view.getDataString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void appVersionComparisonSameAndServerDown() throws Exception {
		// With the installed versionCode set to 2, the same check ends in a toast and no prompt,
		// unlike appUpdateCheck.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		VersionUpdateActivity update = checkAppUpdate();
		until(() -> "当前已经是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(prompt(update) == null);
		// With BackendServer stopped, the second tap fails and ends in a toast, and the latest
		// dialog is no longer showing.
		BackendServer.stop();
		update.findViewById(R.id.app_update_layout).performClick();
		until(() -> "服务器连接失败，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void contactUsAndTermsOfService() {
		// Both pages are closed through the title bar's left back button.
		ContactUsActivity contact = row(R.id.tv_contact_us, ContactUsActivity.class);
		assertEquals("联系我们", text(contact, R.id.tv_title_banner_center));
		contact.findViewById(R.id.title_banner_left_back).performClick();
		assertTrue(contact.isFinishing());
		VersionInfoActivity info = row(R.id.tv_version_info, VersionInfoActivity.class);
		info.findViewById(R.id.service).performClick();
		TermOfServiceActivity terms = next(info, TermOfServiceActivity.class);
		assertEquals("服务条款", text(terms, R.id.tv_title_banner_center));
		terms.findViewById(R.id.title_banner_left_back).performClick();
		assertTrue(terms.isFinishing());
	}

	@Test
	public void helpListRecycledRow() {
		// The adapter is called with explicit convertView arguments to mimic row recycling without
		// scrolling the list.
		ListView list = row(R.id.tv_help_feedback, HelpFeedBackActivity.class).findViewById(R.id.feed_back_list);
		ListAdapter adapter = list.getAdapter();
		View row = adapter.getView(1, null, list);
		TextView toggle = row.findViewById(R.id.tv_zhankai);
		toggle.performClick();
		// Passing row as convertView for position 2 returns the same view, shown collapsed because
		// position 2 was never expanded.
		assertSame(row, adapter.getView(2, row, list));
		assertEquals("展开", toggle.getText());
		assertEquals(View.GONE, row.findViewById(R.id.img_layout).getVisibility());
		toggle.performClick();
		// Binding the view back to position 1 restores its expanded state, so the state is kept
		// per position rather than in the view.
		adapter.getView(1, row, list);
		assertEquals("收起", toggle.getText());
		assertEquals(15, ((TextView) row.findViewById(R.id.feed_back_list_content)).getMaxLines());
		// A fresh view for position 2 is expanded as well, since the second tap above was made
		// while row showed position 2.
		assertEquals("收起", ((TextView) adapter.getView(2, null, list).findViewById(R.id.tv_zhankai)).getText());
	}
}
