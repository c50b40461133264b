/*
 * Runs a logged-in token user from the splash screen to a placed call and logout. The splash sends
 * a stored login straight to the token screen, which places calls with the user's own caller id
 * and spends one token per minute of the chosen length. The remaining count must then block a
 * longer call before any screen opens, and the menu can switch to a free prank or log out back to
 * the splash buttons.
 */
package com.TeldeRia.EvilOperator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TokenUserTest extends AppTest {

	@Test
	public void tokenUserCallsWithOwnCallerIdPaysByLengthAndLogsOut() throws Exception {
		service.addTokens("TK1", 5);
		// Presets agreement and login, so the splash skips the terms and goes straight to the
		// token screen.
		StartUpTest.prefs().edit().putBoolean(Prefs.liscence_agree, true)
				.putBoolean(Prefs.is_logged_in, true).putString(Prefs.token_id, "TK1").commit();
		SplashActivity splash = launch();
		TokenUserActivity tokens = next(splash, TokenUserActivity.class);
		assertEquals("Tokens left: 5", FreeUserTest.text(tokens, R.id.token_user_activity_tokencount));

		type(tokens, R.id.token_user_activity_phone_edit_one_one, "5551110001");
		type(tokens, R.id.token_user_activity_phone_edit_two_one, "5551110002");
		// The field for a caller id of the user's own appears only after the first spinner's
		// second entry is chosen.
		View ownNumber = tokens.findViewById(R.id.token_user_activity_phone_edit_layout_one_two);
		assertEquals(View.GONE, ownNumber.getVisibility());
		((Spinner) tokens.findViewById(R.id.token_user_activity_phone_spinner_one)).setSelection(1);
		idle();
		assertEquals(View.VISIBLE, ownNumber.getVisibility());
		Spinner length = tokens.findViewById(R.id.token_user_activity_calllength_spinner);
		length.setSelection(2);
		View send = tokens.findViewById(R.id.token_user_activity_send);

		send.performClick();
		idle();
		// The caller id field is still empty, and the service wants both phone numbers and both
		// caller ids.
		assertEquals("Both phone numbers and both caller IDs are needed.", ShadowToast.getTextOfLatestToast());

		type(tokens, R.id.token_user_activity_phone_edit_one_two, "5559990000");
		send.performClick();
		idle();
		PrankStatusDisplayActivity placed = next(tokens, PrankStatusDisplayActivity.class);
		assertEquals(View.GONE, placed.findViewById(R.id.ad).getVisibility());
		// Length entry 2 is charged 3 tokens here, so 5 tokens leave 2; token calls show no ad.
		assertEquals("Tokens left: 2", FreeUserTest.text(tokens, R.id.token_user_activity_tokencount));

		length.setSelection(3);
		send.performClick();
		idle();
		// Entry 3 is a 5-minute call, and with 2 tokens it is refused with the service's message.
		assertEquals("A 5 minute call costs 5 tokens, you have 2.", ShadowToast.getTextOfLatestToast());
		// A refused call opens no status screen.
		assertNull(shadowOf(tokens).getNextStartedActivity());

		shadowOf(tokens).clickMenuItem(TokenUserActivity.MENU_FREE_PRANK);
		next(tokens, FreeUserActivity.class);
		// Logging out clears the login flag and returns to a splash that shows the buttons again.
		shadowOf(tokens).clickMenuItem(TokenUserActivity.MENU_LOGOUT);
		assertTrue(tokens.isFinishing());
		assertFalse(StartUpTest.prefs().getBoolean(Prefs.is_logged_in, false));
		SplashActivity again = next(tokens, SplashActivity.class);
		assertEquals(View.VISIBLE, again.findViewById(R.id.splash_activity_button_layout).getVisibility());
	}
}
