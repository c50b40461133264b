/*
 * Drives the screens that follow a placed prank through Robolectric against the local service the
 * tests start. It checks the status screen's share, play and download buttons and its ad, the
 * name-submit dialog against each reply the service can give, and the audio popup's playback,
 * seeking and shutdown. A status screen can be built straight from a raw reply string, so forged
 * replies can reach branches that a real call would not produce. Stopping the service part-way
 * through a test is how the connection-failure paths are reached.
 */
package com.TeldeRia.EvilOperator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class PrankStatusTest extends AppTest {

	@Test
	public void aPlacedPrankShowsItsLinkAndAdAndSharesAndDownloads() throws Exception {
		// The second number the call was placed to has to come back unchanged in the reply.
		PrankStatusDisplayActivity placed = placeFreeCall();
		assertEquals("5551230002", FreeUserTest.text(placed, R.id.prank_status_display_phone2));
		String share = FreeUserTest.text(placed, R.id.prank_status_display_url);
		// The service builds the share link from its own address and the call's short name, so its
		// prefix depends on the port the service got.
		assertTrue(share.startsWith("http://127.0.0.1:" + service.port() + "/share/"));
		// The ad stub only sets this fixed word when a fresh ad is requested, so this text shows
		// that the free screen asked for an ad.
		assertEquals("Advertisement", FreeUserTest.text(placed, R.id.ad));

		// Sharing opens the bookmark page with the share link percent-encoded as its url
		// parameter.
		placed.findViewById(R.id.prank_status_display_share).performClick();
		assertEquals("http://www.addthis.com/bookmark.php?url=" + Uri.encode(share),
				shadowOf(placed).getNextStartedActivity().getDataString());

		// Playing does not stream here; it starts the popup activity and passes the recording URL
		// in the "url" extra.
		placed.findViewById(R.id.prank_status_display_play).performClick();
		Intent play = shadowOf(placed).getNextStartedActivity();
		assertEquals(PlayUrlPopupActivitySimple.class.getName(), play.getComponent().getClassName());
		assertEquals(placed.mp3url, play.getStringExtra("url"));

		// The download lands in a hidden folder on external storage, named after the last path
		// segment of the recording URL, for example "1.mp3".
		File saved = new File(Environment.getExternalStorageDirectory(),
				".prankdial/" + placed.mp3url.substring(placed.mp3url.lastIndexOf('/') + 1));
		try {
			placed.findViewById(R.id.prank_status_display_download).performClick();
			idle();
			// The saved bytes are the service's placeholder body, which it serves only for a call
			// placed with recording on; any other call gets a 404.
			assertTrue(new String(Files.readAllBytes(saved.toPath()), "UTF-8").startsWith("Placeholder recording"));
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
			// With the service stopped, the same button must fail through the activity's shared
			// error toast instead of a dialog.
			service.stop();
			placed.findViewById(R.id.prank_status_display_download).performClick();
			idle();
			assertSame(placed.genericErrorToast, ShadowToast.getLatestToast());
		} finally {
			// The folder is deleted after the file because File.delete removes only an empty
			// directory.
			saved.delete();
			saved.getParentFile().delete();
		}
	}

	/**
	 * Opens the submit dialog, types a user name, confirms, and checks the toast the reply
	 * produced.
	 */
	private static void submit(PrankStatusDisplayActivity placed, String user, String expected) {
		placed.findViewById(R.id.prank_status_display_submit).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(1)).setText(user);
		// The name field is child 1 of the dialog's LinearLayout; the helper breaks if the
		// dialog's layout order changes.
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(expected, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Builds a status screen from a raw reply string, the same "result" extra the real call screen
	 * receives, so a test can tamper with the reply.
	 */
	private static PrankStatusDisplayActivity showReply(String reply) {
		Intent intent = new Intent().putExtra("result", reply);
		return Robolectric.buildActivity(PrankStatusDisplayActivity.class, intent).setup().get();
	}

	@Test
	public void submitShowsEachReplyCodeAndABadReplyCloses() throws Exception {
		PrankStatusDisplayActivity placed = placeFreeCall();
		// The name is 21 characters, one over the service's limit of 20, so the service answers
		// code 3.
		submit(placed, "a name of twenty-one.", "Name Too Long!");
		// An empty name is accepted; only the length is checked, and this is the call's first
		// submission.
		submit(placed, "", "Your prank has been submited!");
		// A second submit of the same call gives code 4 regardless of the name.
		submit(placed, "Eve", "Prank Call Already Submitted!");

		String reply = placed.getIntent().getStringExtra("result");
		// Replacing the short name with another six-character string keeps the reply well formed,
		// but the short name no longer matches the call id, so the service answers code 2.
		submit(showReply(reply.replace(placed.shortname, "wrong1")), "Eve", "Invalid Verifier!");
		// Cutting the call id out leaves an empty "callid" value, which the service rejects as a
		// missing field.
		submit(showReply(reply.replace("\"callid\":\"" + placed.cid, "\"callid\":\"")), "Eve", "Missing Fields!");

		// A reply that is not JSON is refused when the screen opens, and the screen closes itself.
		PrankStatusDisplayActivity bad = showReply("not json");
		assertEquals("JSON Error", ShadowToast.getTextOfLatestToast());
		assertTrue(bad.isFinishing());
		// The earlier status screen stays open, so this submit reaches the connection error once
		// nothing answers.
		service.stop();
		submit(placed, "Eve", "Sorry we are unable to connect to our server. Please check your internet connection and try again later.");
	}

	@Test
	public void playerPlaysPausesFollowsSeeksRestartsAndClosesWhenLeft() throws Exception {
		// Recording 1 is the first call the service placed in this test, since call ids count up
		// from 1.
		String url = "http://127.0.0.1:" + service.port() + "/recordings/1.mp3";
		// Registers a 3000 ms duration with no preparation delay, so the seek bar's maximum comes
		// out as 3000.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
		ExecutorService poller = Executors.newSingleThreadExecutor();
		// AsyncTasks run on a real thread from here on, so the progress poller runs beside the
		// paused main looper and must be waited for.
		ShadowPausedAsyncTask.overrideExecutor(poller);
		ActivityController<PlayUrlPopupActivitySimple> controller = Robolectric.buildActivity(
				PlayUrlPopupActivitySimple.class, new Intent().putExtra("url", url)).setup();
		PlayUrlPopupActivitySimple popup = controller.get();
		try {
			idle();
			MediaPlayer mp = popup.mp;
			assertTrue(mp.isPlaying());
			assertEquals(View.VISIBLE, popup.mSeekBar.getVisibility());
			assertEquals(View.GONE, popup.mProgressBar.getVisibility());
			assertEquals(3000, popup.mSeekBar.getMax());

			// Moves the main looper's clock one second into playback.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
			// Waits up to 250 × 20 ms, about five seconds, for the background poller to post
			// progress of at least 1000.
			for (int i = 0; i < 250 && popup.mSeekBar.getProgress() < 1000; i++) {
				Thread.sleep(20);
				idle();
			}
			assertTrue(popup.mSeekBar.getProgress() >= 1000);

			// Play acts as a toggle: the first click pauses and the second resumes.
			popup.play.performClick();
			assertFalse(mp.isPlaying());
			popup.play.performClick();
			assertTrue(mp.isPlaying());

			SeekBar bar = popup.mSeekBar;
			View.OnTouchListener touch = shadowOf(bar).getOnTouchListener();
			long now = SystemClock.uptimeMillis();
			// The seek happens on touch release: progress set between down and up makes the player
			// seek to 2500.
			touch.onTouch(bar, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
			bar.setProgress(2500);
			touch.onTouch(bar, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
			idle();
			assertTrue(mp.getCurrentPosition() >= 2500);

			// From 2500 ms, one more second passes the 3000 ms end, so playback completes and
			// stops.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
			assertFalse(mp.isPlaying());
			popup.play.performClick();
			assertTrue(mp.isPlaying());
			// After completion, play starts again from the beginning and not from the last
			// position.
			assertEquals(0, mp.getCurrentPosition());

			// Leaving the popup, for example by pausing it, closes it.
			controller.pause();
			assertTrue(popup.isFinishing());
		} finally {
			// Stopping the popup and shutting the executor down keep the poller thread from
			// outliving the test.
			controller.stop().destroy();
			poller.shutdown();
		}
	}

	@Test
	public void playerWithoutUrlCloses() {
		// An intent without a "url" extra makes the popup finish right after it is set up.
		PlayUrlPopupActivitySimple popup = Robolectric.buildActivity(
				PlayUrlPopupActivitySimple.class, new Intent().putExtra("other", "")).setup().destroy().get();
		assertTrue(popup.isFinishing());
	}
}
