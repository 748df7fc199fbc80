package tw.org.midanor.showschedule;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TabHost;

import com.android.calendar.CalendarProvider;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app under Robolectric as a device starts it and prints what its screen shows:
 * mvn -q test -Dtest=Launch. A launcher, not a test: it asserts nothing. The tests start the app through it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		MainActivity main = startApp();
		List<TabHost.TabSpec> tabs = tabs(main);
		Activity screen = open(tabs.get(main.getTabHost().getCurrentTab())).get();
		System.out.println("Title bar: " + MainActivity.winTitle.getText());
		for (TabHost.TabSpec tab : tabs) {
			System.out.println("Tab: " + shadowOf(tab).getIndicatorLabel());
		}
		System.out.println("Page: " + shadowOf(page(screen)).getLastLoadedUrl());
	}

	/** Registers the device's calendar (the stand-in in stubs/) with three calendars, then starts MainActivity. */
	static MainActivity startApp() {
		CalendarProvider calendar = Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
		String[][] calendars = { { "Home", "1" }, { "Work", "1" }, { "Holidays", "0" } };
		for (String[] row : calendars) {
			ContentValues values = new ContentValues();
			values.put("name", row[0]);
			values.put("selected", row[1]);
			calendar.insert(Uri.parse("content://com.android.calendar/calendars"), values);
		}
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The tabs that MainActivity added, in their order (Robolectric's TabHost only records them). */
	static List<TabHost.TabSpec> tabs(MainActivity main) {
		return ReflectionHelpers.getField(shadowOf(main.getTabHost()), "tabSpecs");
	}

	/** Starts a tab's screen from its TabSpec's own intent, as the device's LocalActivityManager does. */
	static ActivityController<? extends Activity> open(TabHost.TabSpec tab) throws ClassNotFoundException {
		Intent intent = shadowOf(tab).getContentAsIntent();
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, intent).setup();
	}

	static WebView page(Activity screen) {
		return (WebView) screen.findViewById(R.id.webView);
	}
}
