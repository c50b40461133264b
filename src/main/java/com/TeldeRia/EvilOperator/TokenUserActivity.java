package com.TeldeRia.EvilOperator;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import com.TeldeRia.EvilOperator.WebAPIs.EvilOperatorApiCalls;

/**
 * Token user screen: calls anytime, of a chosen length, with the caller id that each person sees.
 * Its menu sends a free prank or logs out.
 */
public class TokenUserActivity extends PrankCallActivity {

	static final int MENU_FREE_PRANK = 1;
	static final int MENU_LOGOUT = 2;

	AutoCompleteTextView phoneOne, phoneTwo, callerIdOne, callerIdTwo;
	Spinner spinnerOne, spinnerTwo, lengthSpinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.token_user_activity);

		bindCount(R.id.token_user_activity_tokencount, "Tokens left: ", Prefs.tokens_count);

		phoneOne = (AutoCompleteTextView) findViewById(R.id.token_user_activity_phone_edit_one_one);
		phoneTwo = (AutoCompleteTextView) findViewById(R.id.token_user_activity_phone_edit_two_one);
		callerIdOne = (AutoCompleteTextView) findViewById(R.id.token_user_activity_phone_edit_one_two);
		callerIdTwo = (AutoCompleteTextView) findViewById(R.id.token_user_activity_phone_edit_two_two);
		setUpContacts();
		bindContacts(phoneOne, R.id.token_user_selectContact_one_one);
		bindContacts(phoneTwo, R.id.token_user_selectContact_two_one);
		bindContacts(callerIdOne, R.id.token_user_selectContact_one_two);
		bindContacts(callerIdTwo, R.id.token_user_selectContact_two_two);

		spinnerOne = bindCallerIdSpinner(R.id.token_user_activity_phone_spinner_one,
				R.id.token_user_activity_phone_edit_layout_one_two);
		spinnerTwo = bindCallerIdSpinner(R.id.token_user_activity_phone_spinner_two,
				R.id.token_user_activity_phone_edit_layout_two_two);
		lengthSpinner = (Spinner) findViewById(R.id.token_user_activity_calllength_spinner);
		bindRecord(R.id.token_user_activity_record, Prefs.token_user_record);

		findViewById(R.id.token_user_activity_send).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendCall();
			}
		});
	}

	/** The second choice, a number of one's own, shows the layout where that number is typed. */
	private Spinner bindCallerIdSpinner(int spinnerId, int layoutId) {
		final View ownNumberLayout = findViewById(layoutId);
		Spinner spinner = (Spinner) findViewById(spinnerId);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				ownNumberLayout.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		return spinner;
	}

	@Override
	String placeCall() {
		String one = phoneOne.getText().toString();
		String two = phoneTwo.getText().toString();
		// Each person sees the other's number, or the number of one's own typed for them.
		String callerIdForOne = spinnerOne.getSelectedItemPosition() == 1 ? callerIdOne.getText().toString() : two;
		String callerIdForTwo = spinnerTwo.getSelectedItemPosition() == 1 ? callerIdTwo.getText().toString() : one;
		// The lengths read "N minutes".
		int minutes = Integer.parseInt(lengthSpinner.getSelectedItem().toString().split(" ")[0]);
		return EvilOperatorApiCalls.placeTokenPrank(preferences.getString(Prefs.token_id, ""), UUID, one, two,
				callerIdForOne, callerIdForTwo, minutes, recordBox.isChecked());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_FREE_PRANK, 0, "Free prank");
		menu.add(0, MENU_LOGOUT, 1, "Logout");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_FREE_PRANK) {
			startActivity(new Intent(context, FreeUserActivity.class));
			return true;
		}
		if (item.getItemId() == MENU_LOGOUT) {
			preferencesEditor.remove(Prefs.is_logged_in);
			preferencesEditor.remove(Prefs.token_id);
			preferencesEditor.remove(Prefs.tokens_count);
			preferencesEditor.commit();
			startActivity(new Intent(context, SplashActivity.class));
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
