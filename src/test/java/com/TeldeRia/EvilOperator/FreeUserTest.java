package com.TeldeRia.EvilOperator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class FreeUserTest extends AppTest {

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void freeUserPicksAContactTypesTheOtherAndPlacesTheDailyCall() throws Exception {
		FreeUserActivity free = openFreeUser();
		assertEquals("Free pranks left today: 1", text(free, R.id.free_user_activity_tokencount));

		free.findViewById(R.id.free_user_selectContact_one).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("5551234567", text(free, R.id.free_user_activity_phone_edit_one));
		type(free, R.id.free_user_activity_phone_edit_two, "5550001111");

		free.findViewById(R.id.free_user_activity_send).performClick();
		idle();
		PrankStatusDisplayActivity placed = next(free, PrankStatusDisplayActivity.class);
		assertEquals("5551234567", text(placed, R.id.prank_status_display_phone1));
		assertEquals("Free pranks left today: 0", text(free, R.id.free_user_activity_tokencount));

		free.findViewById(R.id.free_user_activity_send).performClick();
		idle();
		assertEquals("You have used today's free prank. Come back tomorrow!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(free).getNextStartedActivity());
	}

	@Test
	public void anUnrecordedCallIsOnlyToldAndTheBoxIsRemembered() throws Exception {
		FreeUserActivity free = openFreeUser();
		((CheckBox) free.findViewById(R.id.free_user_activity_record)).setChecked(false);
		type(free, R.id.free_user_activity_phone_edit_two, "5550001111");
		free.findViewById(R.id.free_user_activity_send).performClick();
		idle();
		assertEquals("Both phone numbers are needed.", ShadowToast.getTextOfLatestToast());

		type(free, R.id.free_user_activity_phone_edit_one, "5550002222");
		free.findViewById(R.id.free_user_activity_send).performClick();
		idle();
		assertEquals("Your prank call has been placed!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(free).getNextStartedActivity());
		assertFalse(StartUpTest.prefs().getBoolean(Prefs.free_user_record, true));
	}

	@Test
	public void nativeBackendRulesAndTheNameFilter() throws Exception {
		FreeUserActivity free = openFreeUser();
		ContactsAccessor contacts = free.contactsAccessor;
		Cursor all = contacts.getCursor();
		assertEquals(2, all.getCount());
		all.moveToPosition(0);
		assertEquals("Mobile", contacts.getPhoneLabel(all));
		// '+' and '-' dropped, and the leading 1 of 11 digits
		assertEquals("5551234567", contacts.getPhoneNumber(0, all));
		assertEquals("5559876543", contacts.getPhoneNumber(1, all));

		// what typing "jon" in a phone field offers
		CursorAdapter offers = (CursorAdapter) ((AutoCompleteTextView)
				free.findViewById(R.id.free_user_activity_phone_edit_two)).getAdapter();
		Cursor matching = offers.runQueryOnBackgroundThread("jon");
		assertEquals(1, matching.getCount());
		matching.moveToFirst();
		assertEquals("5559876543", offers.convertToString(matching));
	}

	@Test
	public void legacyBackendReadsTheReversedNumberKey() throws Exception {
		ContactsAccessorLegacy contacts = new ContactsAccessorLegacy(openFreeUser());
		MatrixCursor phones = new MatrixCursor(new String[] {"number_key", "type"});
		phones.addRow(new Object[] {"76543215551+", 2});
		phones.addRow(new Object[] {"7654321555", 1});
		phones.addRow(new Object[] {"76543215552", 1});
		assertEquals("5551234567", contacts.getPhoneNumber(0, phones));
		assertEquals("5551234567", contacts.getPhoneNumber(1, phones));
		assertEquals("25551234567", contacts.getPhoneNumber(2, phones));
		assertEquals("Home", contacts.getPhoneLabel(phones));
	}
}
