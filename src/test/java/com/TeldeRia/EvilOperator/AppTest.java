package com.TeldeRia.EvilOperator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import prankservice.PrankServiceStandIn;

/** Runs the app against the service's stand-in, with the phone's contacts provider registered. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	PrankServiceStandIn service;

	@Before
	public void startService() throws Exception {
		service = new PrankServiceStandIn(0);
		System.setProperty("eviloperator.service", "http://127.0.0.1:" + service.port());
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		EvilOperatorBaseActivity.UUID = null;
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	@After
	public void stopService() {
		service.stop();
	}

	/** The manifest's launcher activity, started as the phone starts it. */
	static SplashActivity launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.TeldeRia.EvilOperator");
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		SplashActivity splash = (SplashActivity) Robolectric.buildActivity(launcher, intent).setup().get();
		idle();
		return splash;
	}

	/** Launches with the terms of service agreed. */
	static SplashActivity launchAgreed() throws Exception {
		SplashActivity splash = launch();
		AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
		if (terms != null && terms.isShowing())
			click(terms, AlertDialog.BUTTON_POSITIVE);
		return splash;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	static void clickDialogOk() {
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Builds the activity that the given one started last, checking its class. */
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(expected, intent).setup().get();
		idle();
		return activity;
	}

	/** From the launcher: the free user's screen. */
	static FreeUserActivity openFreeUser() throws Exception {
		SplashActivity splash = launchAgreed();
		splash.findViewById(R.id.splash_activity_free).performClick();
		clickDialogOk();
		return next(splash, FreeUserActivity.class);
	}

	/** From the launcher: a recorded free call placed, and its prank screen. */
	static PrankStatusDisplayActivity placeFreeCall() throws Exception {
		FreeUserActivity free = openFreeUser();
		type(free, R.id.free_user_activity_phone_edit_one, "5551230001");
		type(free, R.id.free_user_activity_phone_edit_two, "5551230002");
		free.findViewById(R.id.free_user_activity_send).performClick();
		idle();
		return next(free, PrankStatusDisplayActivity.class);
	}

	/** The phone's contacts: two people, one number each. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "display_name", "data1", "data2"});
			cursor.addRow(new Object[] {1, "Alice Smith", "+1-555-123-4567", 2});
			cursor.addRow(new Object[] {2, "Bob Jones", "555-987-6543", 1});
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
