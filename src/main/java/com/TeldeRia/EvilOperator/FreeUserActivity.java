package com.TeldeRia.EvilOperator;

import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.TeldeRia.EvilOperator.WebAPIs.EvilOperatorApiCalls;

/**
 * Free user screen: one call a day of at most a minute between two numbers, typed or picked from
 * the contacts.
 */
public class FreeUserActivity extends PrankCallActivity {

	AutoCompleteTextView phoneOne, phoneTwo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.free_user_activity);

		bindCount(R.id.free_user_activity_tokencount, "Free pranks left today: ", Prefs.free_tokens_count);

		phoneOne = (AutoCompleteTextView) findViewById(R.id.free_user_activity_phone_edit_one);
		phoneTwo = (AutoCompleteTextView) findViewById(R.id.free_user_activity_phone_edit_two);
		setUpContacts();
		bindContacts(phoneOne, R.id.free_user_selectContact_one);
		bindContacts(phoneTwo, R.id.free_user_selectContact_two);
		bindRecord(R.id.free_user_activity_record, Prefs.free_user_record);

		findViewById(R.id.free_user_activity_send).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendCall();
			}
		});
	}

	@Override
	String placeCall() {
		return EvilOperatorApiCalls.placeFreePrank(phoneOne.getText().toString(),
				phoneTwo.getText().toString(), recordBox.isChecked(), UUID);
	}
}
