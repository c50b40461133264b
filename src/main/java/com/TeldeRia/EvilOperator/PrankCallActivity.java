package com.TeldeRia.EvilOperator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.TeldeRia.EvilOperator.WebAPIs.APIStrings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the free and the token user screens share: the contacts behind their phone fields, the
 * record box, the count shown and placing the call with the service.
 */
public abstract class PrankCallActivity extends EvilOperatorBaseActivity {

	ContactsAccessor contactsAccessor;
	TextView countText;
	String countLabel, countPref;
	CheckBox recordBox;

	/** The service's reply to the call that the screen places; runs off the UI thread. */
	abstract String placeCall();

	/** Picks the contacts backend that the device has: ContactsContract from SDK 5 on. */
	void setUpContacts() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			contactsAccessor = new ContactsAccessorNativeDB(this);
		} else {
			contactsAccessor = new ContactsAccessorLegacy(this);
		}
	}

	/** Offers the matching contacts while a name is typed, and lists them all from the button. */
	void bindContacts(final AutoCompleteTextView field, int buttonId) {
		field.setAdapter(new ContactsAdapter(null));
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final ContactsAdapter all = new ContactsAdapter(contactsAccessor.getCursor());
				new AlertDialog.Builder(context).setTitle("Contacts")
				.setAdapter(all, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						field.setText(contactsAccessor.getPhoneNumber(which, all.getCursor()));
					}
				}).create().show();
			}
		});
	}

	void bindRecord(int checkBoxId, final String pref) {
		recordBox = (CheckBox) findViewById(checkBoxId);
		recordBox.setChecked(preferences.getBoolean(pref, true));
		recordBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				preferencesEditor.putBoolean(pref, isChecked);
				preferencesEditor.commit();
			}
		});
	}

	/** The text view that shows the count stored under pref, after the label. */
	void bindCount(int textViewId, String label, String pref) {
		countText = (TextView) findViewById(textViewId);
		countLabel = label;
		countPref = pref;
		showCount();
	}

	void showCount() {
		countText.setText(countLabel + preferences.getInt(countPref, 0));
	}

	/**
	 * Places the call with the loading dialog up. A refusal shows the service's message; a placed
	 * call stores the count left and opens its prank screen when recorded.
	 */
	void sendCall() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				progress.show();
				super.onPreExecute();
			}
			@Override
			protected String doInBackground(Void... params) {
				return placeCall();
			}
			@Override
			protected void onPostExecute(String result) {
				progress.hide();
				try {
					JSONObject reply = new JSONObject(result);
					if (reply.has(APIStrings.error)) {
						Toast.makeText(context, reply.getString(APIStrings.error), Toast.LENGTH_LONG).show();
						return;
					}
					preferencesEditor.putInt(countPref, reply.getInt(APIStrings.number));
					preferencesEditor.commit();
					showCount();
					if (recordBox.isChecked()) {
						Intent mIntent = new Intent(context, PrankStatusDisplayActivity.class);
						mIntent.putExtra("result", result);
						startActivity(mIntent);
					} else {
						Toast.makeText(context, "Your prank call has been placed!", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					genericErrorToast.show();
				}
			}
		}.execute();
	}

	/** A contact's name over its phone's label and number; picked, it gives the number to dial. */
	class ContactsAdapter extends CursorAdapter {

		ContactsAdapter(Cursor cursor) {
			super(PrankCallActivity.this, cursor, false);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			((TextView) view.findViewById(android.R.id.text1)).setText(
					cursor.getString(cursor.getColumnIndex(contactsAccessor.getNameColumn())));
			((TextView) view.findViewById(android.R.id.text2)).setText(contactsAccessor.getPhoneLabel(cursor)
					+ ": " + cursor.getString(cursor.getColumnIndex(contactsAccessor.getNumberColumn())));
		}

		@Override
		public CharSequence convertToString(Cursor cursor) {
			return contactsAccessor.getPhoneNumber(cursor.getPosition(), cursor);
		}

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			return contactsAccessor.getCursor(constraint == null ? "" : constraint.toString());
		}
	}
}
