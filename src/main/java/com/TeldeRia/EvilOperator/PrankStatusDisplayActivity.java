/*
 * Shows one finished prank call, parsed from a JSON string in the "result" extra: the two phone
 * numbers, a share link, and actions on the recording's mp3 URL. Play hands that URL to
 * PlayUrlPopupActivitySimple; download saves the file into a .prankdial folder on external
 * storage; submit asks for an optional username and sends it with the call id and short name;
 * share opens a web bookmarking page with the share link. Ads load only when the is_logged_in
 * preference that LoginActivity writes is false. Each network call runs on an AsyncTask bracketed
 * by the inherited progress dialog.
 */
package com.TeldeRia.EvilOperator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TeldeRia.EvilOperator.WebAPIs.APIStrings;
import com.TeldeRia.EvilOperator.WebAPIs.EvilOperatorApiCalls;
import com.TeldeRia.EvilOperator.WebAPIs.HttpConnectionUtil;
import com.admob.android.ads.AdView;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PrankStatusDisplayActivity extends EvilOperatorBaseActivity {

	TextView phone1, phone2;
	ImageButton playButton;
	Button downloadButton, submitButton, shareButton;
	/**
	 * Filled from the JSON in onCreate and read later by the click handlers and their background
	 * tasks.
	 */
	String mp3url, shareurl, phone1string, phone2string, cid, shortname;

	EditText urlEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prank_status_display_activity);

		String result = getIntent().getStringExtra("result");

		phone1 = (TextView) findViewById(R.id.prank_status_display_phone1);
		phone2 = (TextView) findViewById(R.id.prank_status_display_phone2);

		playButton = (ImageButton) findViewById(R.id.prank_status_display_play);
		downloadButton = (Button) findViewById(R.id.prank_status_display_download);
		submitButton = (Button) findViewById(R.id.prank_status_display_submit);

		shareButton = (Button) findViewById(R.id.prank_status_display_share);

		urlEdit = (EditText) findViewById(R.id.prank_status_display_url);

		try {
			// getString throws JSONException for any of the six keys that is absent, so one
			// missing key leads to the error toast and finish.
			JSONObject JSONO = new JSONObject(result);

			mp3url = JSONO.getString(APIStrings.mp3path);
			shareurl = JSONO.getString(APIStrings.shareurl);

			phone1string = JSONO.getString(APIStrings.phone1);
			phone2string = JSONO.getString(APIStrings.phone2);

			cid = JSONO.getString(APIStrings.callid);
			shortname = JSONO.getString(APIStrings.shortname);

		} catch (JSONException e1) {
			e1.printStackTrace();
			Toast.makeText(context, "JSON Error", Toast.LENGTH_SHORT).show();
			finish();
		}

		phone1.setText(phone1string);
		phone2.setText(phone2string);

		urlEdit.setText(shareurl);

		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(context, PlayUrlPopupActivitySimple.class);
				mIntent.putExtra("url", mp3url);
				context.startActivity(mIntent);
			}
		});

		downloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String filePath = Environment.getExternalStorageDirectory() + "/.prankdial/";
				// Takes everything after the last slash: ".../calls/abc.mp3" gives "abc.mp3",
				// saved as .prankdial/abc.mp3; a URL with no slash gives index 0 and keeps the
				// whole string.
				final String fileName = mp3url.substring(mp3url.lastIndexOf("/")+1);
				final String fileURL = filePath + fileName;
				try {
					File file = new File(filePath);
					// The folder and an empty file are created on the UI thread before the
					// download. An IOException here skips the download and says so.
					file.mkdirs();

					File newFile = new File(fileURL);
					// Its return value is ignored, so an existing file with the same name becomes
					// the download target.
					newFile.createNewFile();

					new AsyncTask<Object, Object, Object>() {
						@Override
						protected void onPreExecute() {
							progress.show();
							super.onPreExecute();
						}
						@Override
						protected Object doInBackground(Object... params) {
							// The Boolean from downloadFile is returned as an Object and cast back
							// in onPostExecute; false shows the generic error instead of the saved
							// dialog.
							return HttpConnectionUtil.downloadFile(mp3url, fileURL, true);
						}
						@Override
						protected void onPostExecute(Object result) {
							progress.hide();
							if (!(Boolean) result) {
								genericErrorToast.show();
								return;
							}
							new AlertDialog.Builder(context)
							.setTitle("File Saved!")
							.setMessage(
									"The file \""
											+ fileName
											+ "\" has been saved to the .prankdial folder in the root of your SD card. You can listen to it at any time using our PRANKDIAL app or the audio player of your choice!")
											.setNegativeButton("Ok", null).create().show();
							super.onPostExecute(result);
						}
					}.execute();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(context, "The file could not be saved to your SD card.", Toast.LENGTH_LONG).show();
				}
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LinearLayout layout = new LinearLayout(context);
				layout.setOrientation(LinearLayout.VERTICAL);

				TextView label = new TextView(context);
				label.setText("Enter a username, leave empty for anonymous.");
				layout.addView(label);

				// Final so the background task can read it; the text is taken when the task runs
				// after Ok, and an empty name is sent as an empty string.
				final EditText user = new EditText(context);
				user.setHint("Anonymous");
				layout.addView(user);

				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						new AsyncTask<Object, Object, String>() {
							@Override
							protected void onPreExecute() {
								progress.show();
								super.onPreExecute();
							}
							@Override
							protected String doInBackground(
									Object... params) {
								return EvilOperatorApiCalls
								.submitPrank(cid,
										shortname, user
										.getText()
										.toString());
							}
							@Override
							protected void onPostExecute(
									String result) {
								// The reply's <error> tag holds a code: 0 means submitted and 1 to
								// 4 are the failures below. Any other code shows an empty toast; no
								// reply, or one without a code, shows the connection error.
								String errorS = HttpConnectionUtil
								.getTextBetweenTags(
										result,
										"<error>",
								"</error>");
								int error;
								try {
									error = Integer
									.parseInt(errorS);
								} catch (NumberFormatException e) {
									genericErrorToast.show();
									progress.hide();
									return;
								}
								String message = "";
								switch (error) {
								case 0:
									message = "Your prank has been submited!";
									break;
								case 1:
									message = "Missing Fields!";
									break;
								case 2:
									message = "Invalid Verifier!";
									break;
								case 3:
									message = "Name Too Long!";
									break;
								case 4:
									message = "Prank Call Already Submitted!";
									break;
								}
								Toast.makeText(
										context,
										message,
										Toast.LENGTH_LONG)
										.show();
								progress.hide();
								super.onPostExecute(result);
							}
						}.execute();
					}
				};
				// Cancel just closes the dialog; only Ok starts the submit task.
				new AlertDialog.Builder(context).setTitle(
				"Submit prank").setView(layout).setNegativeButton(
						"Cancel", null).setPositiveButton("Ok", listener)
						.create().show();
			}
		});

		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uri.encode escapes the share link so its own characters such as ?, & or a space
				// (as %20) stay inside the outer url parameter.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.addthis.com/bookmark.php?url="+Uri.encode(shareurl)));
				startActivity(i);
			}
		});

		AdView adView = (AdView) findViewById(R.id.ad);
		// The default of false means ads are requested when no login has been stored yet.
		if (!preferences.getBoolean(Prefs.is_logged_in, false)) {
			adView.requestFreshAd();
		} else {
			adView.setVisibility(View.GONE);
		}

		// Keeps the soft keyboard closed on entry even though urlEdit is an editable field.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}

	/**
	 * True only for the MEDIA_MOUNTED state, so read-only or removed storage gives false.
	 */
	private static boolean externalMemoryAvailable() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

}
