/*
 * Checks the splash screen's start-up path and the token login against the local service. It
 * covers the terms dialog, the start-up checks that close the app with a toast when the service is
 * down, unreachable or gives an unparsable token count, and the login screen's local and
 * server-side validation. The login test holds AsyncTask work in a paused executor, so it can
 * decide when the captcha image and each login request run. After that, it switches to an inline
 * executor so the splash restart and token screen finish at once.
 */
package com.TeldeRia.EvilOperator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class StartUpTest extends AppTest {

	/**
	 * Reads the same private preferences file the app writes, so a test can check or preset the
	 * stored flags.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Prefs.prefs, Activity.MODE_PRIVATE);
	}

	@Test
	public void firstStartAsksTermsOnceThenShowsTheButtons() throws Exception {
		// On a first start nothing is stored yet, so the terms dialog opens.
		SplashActivity splash = launch();
		AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(terms.isShowing());
		click(terms, AlertDialog.BUTTON_POSITIVE);

		// Agreeing stores the agreement flag together with one free prank, the count the service
		// gives a device that has not called today.
		assertTrue(prefs().getBoolean(Prefs.liscence_agree, false));
		assertEquals(1, prefs().getInt(Prefs.free_tokens_count, -1));
		assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_activity_button_layout).getVisibility());
		assertEquals(View.GONE, splash.findViewById(R.id.splash_activity_loading_layout).getVisibility());
		// The analytics stub only logs session starts, so its first log line shows the splash
		// started a session.
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").get(0).msg.contains("SplashActivity"));

		// With the agreement stored, a second launch opens no new dialog, so the latest dialog is
		// still the first one.
		launch();
		assertSame(terms, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void refusingOrDismissingTheTermsClosesTheApp() throws Exception {
		SplashActivity splash = launch();
		// The negative button closes the app at once.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(splash.isFinishing());

		splash = launch();
		// Cancelling the dialog also closes the app, but only after the main looper runs, and it
		// stores no agreement.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		idle();
		assertTrue(splash.isFinishing());
		assertFalse(prefs().getBoolean(Prefs.liscence_agree, false));
	}

	@Test
	public void aFailedStartUpCheckShowsTheErrorAndCloses() throws Exception {
		// A down service flags itself through its constants reply, and start-up ends with the
		// connection toast.
		service.setDown(true);
		assertTrue(launchAgreed().isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sorry we are unable to connect"));

		// a logged-in user whose token count does not parse
		service.setDown(false);
		// The service knows no token id "unknown", so the count reply is an error element instead
		// of a number.
		prefs().edit().putBoolean(Prefs.is_logged_in, true).putString(Prefs.token_id, "unknown").commit();
		ShadowToast.reset();
		assertTrue(launchAgreed().isFinishing());
		assertNotNull(ShadowToast.getLatestToast());

		// no service answering at all
		System.setProperty("eviloperator.service", "http://127.0.0.1:1");
		ShadowToast.reset();
		assertTrue(launchAgreed().isFinishing());
		assertNotNull(ShadowToast.getLatestToast());
	}

	@Test
	public void loginWithTokenIdAndCaptchaOpensTheTokenScreen() throws Exception {
		service.addTokens("T-100", 4);
		SplashActivity splash = launchAgreed();
		splash.findViewById(R.id.splash_activity_login).performClick();
		Intent intent = shadowOf(splash).getNextStartedActivityForResult().intent;

		// The paused executor holds the login screen's background tasks until runAll, so the first
		// submits happen before the captcha image has loaded.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		View submit = login.findViewById(R.id.login_activity_login);

		// An empty token id is caught on the device before anything is sent.
		submit.performClick();
		assertEquals("You must enter a TokenID!", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_activity_tokenid, "T-100");
		type(login, R.id.login_activity_captcha, "ABC");
		// Three letters is one short of the captcha's four, so the screen rejects it locally.
		submit.performClick();
		assertEquals("Invalid image text!", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_activity_captcha, "ABCD");
		submit.performClick();
		// A four-letter answer is still held back while the captcha image is loading.
		assertEquals("Please wait for the image to finish loading", ShadowToast.getTextOfLatestToast());

		// Lets the captcha download run, then delivers its result to the screen.
		background.runAll();
		idle();
		assertNotNull(((ImageView) login.findViewById(R.id.login_activity_image)).getDrawable());
		String captcha = service.lastCaptcha();

		// Picks an answer sure to differ from the real captcha, for example "ABCE" when the real
		// one is "ABCD".
		type(login, R.id.login_activity_captcha, captcha.equals("ABCD") ? "ABCE" : "ABCD");
		submitAndRun(submit, background);
		assertEquals("Invalid captcha.", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((android.widget.EditText) login.findViewById(R.id.login_activity_captcha)).getText().toString());

		// T-999 was never added to the service, which answers code 2 for it even with the right
		// captcha.
		type(login, R.id.login_activity_tokenid, "T-999");
		type(login, R.id.login_activity_captcha, service.lastCaptcha());
		submitAndRun(submit, background);
		assertEquals("Invalid token ID.", ShadowToast.getTextOfLatestToast());
		String address = System.getProperty("eviloperator.service");
		// The service answers an unknown path with 404, so a broken base address reaches the
		// generic error toast; the address is restored right after.
		System.setProperty("eviloperator.service", address + "/gone");
		type(login, R.id.login_activity_captcha, service.lastCaptcha());
		submitAndRun(submit, background);
		assertSame(login.genericErrorToast, ShadowToast.getLatestToast());
		System.setProperty("eviloperator.service", address);

		type(login, R.id.login_activity_tokenid, "T-100");
		type(login, R.id.login_activity_captcha, service.lastCaptcha());
		submitAndRun(submit, background);
		// The login result is reported with code 2 once the dialog is confirmed, and the token id
		// is stored.
		clickDialogOk();
		assertEquals(2, shadowOf(login).getResultCode());
		assertTrue(prefs().getBoolean(Prefs.is_logged_in, false));
		assertEquals("T-100", prefs().getString(Prefs.token_id, ""));

		// From here on, AsyncTasks run inline, so the splash restart and the token screen load
		// without further pumping.
		ShadowPausedAsyncTask.overrideExecutor(new org.robolectric.android.util.concurrent.InlineExecutorService());
		// Result code 2 makes the splash close and start itself again, and the new splash goes
		// straight to the token screen with the 4 tokens added above.
		shadowOf(splash).receiveResult(intent, 2, null);
		assertTrue(splash.isFinishing());
		SplashActivity restarted = next(splash, SplashActivity.class);
		TokenUserActivity tokens = next(restarted, TokenUserActivity.class);
		assertEquals("Tokens left: 4",
				((android.widget.TextView) tokens.findViewById(R.id.token_user_activity_tokencount)).getText().toString());
	}

	/**
	 * The service lets each captcha answer only one login, so a new image must load after each
	 * attempt; the second round runs the task started by the first result.
	 */
	private static void submitAndRun(View submit, PausedExecutorService background) {
		submit.performClick();
		background.runAll();
		idle();
		background.runAll();
		idle();
	}
}
