package com.TeldeRia.EvilOperator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class GetTokensTest extends AppTest {

	static final String CHECKOUT = "https://checkout.vendor.example/m/";

	GetTokensActivity choose;

	/** From the launcher's New user button: the checkout screen that the given button opens. */
	<T extends EvilOperatorBaseActivity> T openCheckout(SplashActivity splash, int button, Class<T> screen) {
		splash.findViewById(R.id.splash_activity_create).performClick();
		clickDialogOk();
		ShadowActivity.IntentForResult forResult = shadowOf(splash).getNextStartedActivityForResult();
		assertEquals(2, forResult.requestCode);
		choose = next(splash, GetTokensActivity.class);
		choose.findViewById(button).performClick();
		return next(choose, screen);
	}

	@Test
	public void aFinishedCardCheckoutLogsInAndRestartsTheSplash() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("3579");
		SplashActivity splash = launchAgreed();
		BuyPranksWithCreditcardWebview card = openCheckout(splash, R.id.buy_creditCard,
				BuyPranksWithCreditcardWebview.class);
		WebView web = card.findViewById(R.id.get_tokens_webview);
		assertEquals(CHECKOUT + "?cameFrom=androide&hideBar=1&onlyCredit=1&deviceID=a1b23579",
				shadowOf(web).getLastLoadedUrl());

		WebViewClient client = shadowOf(web).getWebViewClient();
		client.shouldOverrideUrlLoading(web, "mailto:help@vendor.example");
		Intent mail = shadowOf(card).getNextStartedActivity();
		assertArrayEquals(new String[] {"help@vendor.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertNull(mail.getStringExtra(Intent.EXTRA_SUBJECT));
		client.onPageStarted(web, CHECKOUT, null);
		assertEquals(View.VISIBLE, card.findViewById(R.id.get_tokens_seekbar).getVisibility());
		client.onPageFinished(web, CHECKOUT + "done#tokenid=TK42");
		assertEquals(View.GONE, card.findViewById(R.id.get_tokens_seekbar).getVisibility());
		assertEquals(2, shadowOf(card).getResultCode());
		assertEquals("TK42", StartUpTest.prefs().getString(Prefs.token_id, ""));
		assertTrue(StartUpTest.prefs().getBoolean(Prefs.is_logged_in, false));

		shadowOf(choose).receiveResult(new Intent(choose, BuyPranksWithCreditcardWebview.class), 2, null);
		assertEquals(2, shadowOf(choose).getResultCode());
		assertTrue(choose.isFinishing());
		shadowOf(splash).receiveResult(new Intent(splash, GetTokensActivity.class), 2, null);
		assertTrue(splash.isFinishing());
		assertEquals(SplashActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void payPalCheckoutPagesMailAndBack() throws Exception {
		SplashActivity splash = launchAgreed();
		StartUpTest.prefs().edit().putBoolean(Prefs.is_logged_in, true).putString(Prefs.token_id, "TK7").commit();
		BuyPranksWithPaypalWebview payPal = openCheckout(splash, R.id.buy_fromPaypal, BuyPranksWithPaypalWebview.class);
		WebView web = payPal.findViewById(R.id.get_tokens_webview);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&onlyPayPal=1&deviceID=nullnull&tokenid=TK7"));

		WebViewClient client = shadowOf(web).getWebViewClient();
		client.shouldOverrideUrlLoading(web, "mailto:help@vendor.example?subject=Token%20help");
		Intent mail = shadowOf(payPal).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"help@vendor.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Token help", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		client.shouldOverrideUrlLoading(web, "mailto:help@vendor.example");
		assertNull(shadowOf(payPal).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));

		client.onPageFinished(web, "https://elsewhere.example/m/done#tokenid=X");
		assertEquals(0, shadowOf(payPal).getResultCode());
		client.onPageFinished(web, CHECKOUT + "done#tokenid=OTHER");
		assertEquals(2, shadowOf(payPal).getResultCode());
		assertEquals("TK7", StartUpTest.prefs().getString(Prefs.token_id, ""));

		payPal.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(payPal.isFinishing());
	}
}
