/*
 * Checks ShowTableActivity, the schedule screen of a channel tab, mostly through the PTS tab's
 * instance. It covers the page and title loaded, which links stay in the WebView and which go to
 * other apps, the back key, and the share, youtube and remind calls of the page's JavaScript
 * `show` object. openThePtsScreen starts a fresh app with Launch's calendar rows and opens tab 1
 * before every test. call runs bridge methods off the main thread and then drains the main looper,
 * so the dialogs, toasts and intents they post are visible to the asserts. query and row read back
 * what remind wrote.
 */
package tw.org.midanor.showschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShowTableActivityTest {
	private MainActivity main;
	private ActivityController<? extends Activity> pts;
	private WebView page;

	@Before
	public void openThePtsScreen() throws Exception {
		main = Launch.startApp();
		pts = Launch.open(Launch.tabs(main).get(1));
		page = Launch.page(pts.get());
	}

	@Test
	public void scheduleTabsLoadTheirPageAndTitleTheChannelWithToday() throws Exception {
		// The expected title is the channel name, " - ", then titleString filled with today as
		// MM/dd plus a space, taken from the same clock as the activity.
		String today = String.format(main.getString(R.string.titleString), new SimpleDateFormat("MM/dd ").format(new Date()));
		assertEquals(MainActivityTest.PAGES + "type=PTS", shadowOf(page).getLastLoadedUrl());
		assertEquals(main.getString(R.string.channelPTS) + " - " + today, MainActivity.winTitle.getText().toString());

		// Opening the HiHD screen retitles the shared winTitle, so the last screen opened owns the
		// title.
		WebView hihd = Launch.page(Launch.open(Launch.tabs(main).get(2)).get());
		assertEquals(MainActivityTest.PAGES + "type=HD", shadowOf(hihd).getLastLoadedUrl());
		assertEquals(main.getString(R.string.channelHiHD) + " - " + today, MainActivity.winTitle.getText().toString());
	}

	@Test
	public void siteLinksOpenInThePageOthersInTheBrowser() {
		WebViewClient client = shadowOf(page).getWebViewClient();
		String nextDay = MainActivityTest.PAGES + "type=PTS&day=2";
		// Both links are on the site over https, so they load in the same WebView and the call
		// reports them handled.
		assertTrue(client.shouldOverrideUrlLoading(page, nextDay));
		assertEquals(nextDay, shadowOf(page).getLastLoadedUrl());
		assertTrue(client.shouldOverrideUrlLoading(page, "https://app.broadcaster.example/help"));
		assertEquals("https://app.broadcaster.example/help", shadowOf(page).getLastLoadedUrl());

		// Both count as outside: one only names the host inside its query, and the other is PAGES
		// over plain http.
		String[] outside = { "https://news.test/share?u=app.broadcaster.example", MainActivityTest.PAGES.replace("https", "http") };
		for (String url : outside) {
			assertTrue(client.shouldOverrideUrlLoading(page, url));
			Intent browser = shadowOf(pts.get()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(url, browser.getDataString());
		}
		// Unresolved intents now throw, yet the mailto link must still return true and leave the
		// page as it was.
		shadowOf(pts.get().getApplication()).checkActivities(true); // no app for the link on the device
		assertTrue(client.shouldOverrideUrlLoading(page, "mailto:news@broadcaster.example"));
		assertEquals("https://app.broadcaster.example/help", shadowOf(page).getLastLoadedUrl());
		// Resume brings back nextDay rather than the help page loaded after it, so the URL
		// restored is expected to be the last one under PAGES.
		pts.pause().resume();
		assertEquals(nextDay, shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void backGoesBackInThePageThenLeavesTheScreen() {
		// Two entries allow one step back: the first press calls goBack, and the second finds no
		// history and finishes the screen.
		shadowOf(page).pushEntryToHistory("http://schedule.test/1");
		shadowOf(page).pushEntryToHistory("http://schedule.test/2");
		pressBack();
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		assertFalse(pts.get().isFinishing());
		pressBack();
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		assertTrue(pts.get().isFinishing());
	}

	@Test
	public void shareOpensAChooserAndKeepsThePageOnReturn() throws Exception {
		// Loaded through the client so it becomes the page restored after the pause and resume
		// below.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, MainActivityTest.PAGES + "show=7");
		call("share", "Evening News", "Tonight at eight");
		Intent chooser = shadowOf(pts.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the SEND intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Evening News", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Tonight at eight", send.getStringExtra(Intent.EXTRA_TEXT));
		pts.pause().resume();
		assertEquals(MainActivityTest.PAGES + "show=7", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void youtubeOpensTheVideo() throws Exception {
		call("youtube", "abc123");
		Intent video = shadowOf(pts.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("vnd.youtube:abc123", video.getDataString());

		shadowOf(pts.get().getApplication()).checkActivities(true); // no app for the video on the device
		// With no app for the video, this call must return normally, or bridge.get in call fails
		// the test.
		call("youtube", "abc123");
	}

	@Test
	public void remindAddsTheShowToThePickedCalendar() throws Exception {
		// A start time not in yyyy-MM-dd HH:mm:ss form shows no dialog and writes no event.
		call("remind", "Evening News", "Headlines", "tonight", "2026-12-17 21:00:00");
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		assertFalse(query("events").moveToFirst());

		call("remind", "Evening News", "Headlines", "2026-12-17 20:00:00", "2026-12-17 21:00:00");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(R.string.calSelect), shadowOf(dialog).getTitle());
		List<CharSequence> calendars = Arrays.asList(shadowOf(dialog).getItems());
		// Only the two calendars inserted with selected 1 are offered; Holidays, with 0, is left
		// out.
		assertEquals(2, calendars.size());
		assertTrue(calendars.contains("Home"));
		// Picks by name because the item order is not asserted.
		shadowOf(dialog).clickOnItem(calendars.indexOf("Work"));

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long start = format.parse("2026-12-17 20:00:00").getTime();
		long end = format.parse("2026-12-17 21:00:00").getTime();
		// Work was the second calendar inserted, so its _id and the event's calendar_id are 2. The
		// times are milliseconds parsed in the JVM's default zone.
		assertEquals("[1, 2, Evening News, Headlines, " + start + ", " + end + "]",
				row("events", "_id", "calendar_id", "title", "description", "dtstart", "dtend"));
		assertEquals("[1, 1, 30]", row("reminders", "event_id", "method", "minutes"));
		// alarmTime is start minus 30 × 60 × 1000 = 1,800,000 ms, the reminder's 30 minutes.
		assertEquals("[1, " + start + ", " + end + ", " + (start - 30 * 60 * 1000) + "]",
				row("calendar_alerts", "event_id", "begin", "end", "alarmTime"));
		assertEquals(main.getString(R.string.calToast, "Evening News", "Work"), ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void remindOnADeviceWithoutACalendarAddsNothing() throws Exception {
		// Registering null under the authority removes the provider, so calendar queries find
		// nothing.
		ShadowContentResolver.registerProviderInternal("com.android.calendar", null);
		// The screen is opened again so it looks for calendars after the removal.
		page = Launch.page(Launch.open(Launch.tabs(main).get(1)).get());
		call("remind", "Evening News", "Headlines", "2026-12-17 20:00:00", "2026-12-17 21:00:00");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// With no provider, the dialog offers this one literal item, and clicking it adds nothing
		// and shows no toast.
		assertEquals("[NOT_SUPPORT_CALENDAR]", Arrays.toString(shadowOf(dialog).getItems()));
		shadowOf(dialog).clickOnItem(0);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
	}

	/** Calls the page's `show` object as the page's JavaScript does: on the WebView's bridge thread, not the main one. */
	private void call(String name, String... args) throws Exception {
		Object show = shadowOf(page).getJavascriptInterface("show");
		for (Method method : show.getClass().getMethods()) {
			if (method.getName().equals(name)) {
				// Runs on a new thread and waits. An exception from the method comes back through
				// get as ExecutionException and fails the test, and every public method with that
				// name, overloads included, is called.
				FutureTask<Object> bridge = new FutureTask<>(() -> method.invoke(show, (Object[]) args));
				new Thread(bridge).start();
				bridge.get();
			}
		}
		// Runs what the bridge method posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void pressBack() {
		// A full press, down then up, as a device sends it, so back handling tied to either event
		// is reached.
		pts.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		pts.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private Cursor query(String table, String... columns) {
		return pts.get().getContentResolver().query(Uri.parse("content://com.android.calendar/" + table), columns, null, null, null);
	}

	/** The first row of a table of the device's calendar. */
	private String row(String table, String... columns) {
		Cursor cursor = query(table, columns);
		// Fails the test when the table is empty.
		assertTrue(cursor.moveToFirst());
		String[] values = new String[columns.length];
		for (int i = 0; i < columns.length; i++) {
			// getString reads integer columns as their decimal text, so whole rows compare as one
			// joined string.
			values[i] = cursor.getString(i);
		}
		return Arrays.toString(values);
	}
}
