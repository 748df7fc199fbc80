/*
 * Checks that the live tab's play-again button fires a VIEW intent for the live stream. It also
 * checks that a second click still returns normally once Robolectric reports that no activity can
 * take that intent.
 */
package tw.org.midanor.showschedule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {

	@Test
	public void playAgainOpensTheLiveStream() throws Exception {
		// Index 3 is the fourth tab MainActivity adds, the live one.
		Activity live = Launch.open(Launch.tabs(Launch.startApp()).get(3)).get();
		live.findViewById(R.id.btnPlayAgain).performClick();
		Intent stream = shadowOf(live).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, stream.getAction());
		assertEquals(MainActivityTest.STREAM + "live1", stream.getDataString());

		// From here Robolectric's startActivity throws when nothing resolves the intent, so the
		// second click passes only if the exception does not escape it.
		shadowOf(live.getApplication()).checkActivities(true); // no player for the stream on the device
		live.findViewById(R.id.btnPlayAgain).performClick();
	}
}
