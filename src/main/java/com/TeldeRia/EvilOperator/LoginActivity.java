/*
 * Shows a captcha image fetched from the server, collects a token ID and the captcha text, and
 * logs in on a background task. onCreate starts the first captcha fetch, and the submit handler
 * only runs LoginAsync once both fields pass their checks and isImageLoaded is true.
 * LoadCaptchaImage clears that flag when each fetch starts and sets it when the bitmap arrives. On
 * success the logged-in flag and token go into the preferences inherited from
 * EvilOperatorBaseActivity, result code 2 is set and the activity closes; a rejected token or
 * captcha clears the captcha field and fetches a new image.
 */
package com.TeldeRia.EvilOperator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.TeldeRia.EvilOperator.WebAPIs.EvilOperatorApiCalls;
import com.TeldeRia.EvilOperator.WebAPIs.StringUtils;

public class LoginActivity extends EvilOperatorBaseActivity {

	ProgressBar loading;
	ImageView image;
	Button submitButton, forgotButton;
	EditText tokenEdit, captchaEdit;
	/**
	 * False from onCreate until a captcha bitmap is shown, and false again while each new fetch is
	 * in flight, so submit is refused during that time.
	 */
	Boolean isImageLoaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);

		isImageLoaded = false;

		loading = (ProgressBar) findViewById(R.id.login_activity_loading);
		image = (ImageView) findViewById(R.id.login_activity_image);
		tokenEdit = (EditText) findViewById(R.id.login_activity_tokenid);
		captchaEdit = (EditText) findViewById(R.id.login_activity_captcha);
		submitButton = (Button) findViewById(R.id.login_activity_login);
		forgotButton = (Button) findViewById(R.id.login_activity_forgot);
		
		// The forgot button is hidden and gets no listener.
		forgotButton.setVisibility(View.GONE);

		captchaEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The keyboard's Go action submits; otherwise only a key-up event does, so a
				// hardware Enter press (down then up) clicks submit once rather than twice.
				// Returning true consumes every action.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					submitButton.performClick();
				} else if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
					submitButton.performClick();
				}
				return true;
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order and the first failure wins: an empty token, then captcha
				// text that is not exactly 4 characters (e.g. "ab1" fails), then an image still
				// loading.
				if (tokenEdit.getText().toString().length() < 1) {
					Toast.makeText(context,
							"You must enter a TokenID!", Toast.LENGTH_LONG)
							.show();
				} else if (captchaEdit.getText().toString().length() != 4) {
					Toast.makeText(context, "Invalid image text!",
							Toast.LENGTH_LONG).show();
				} else if (!isImageLoaded) {
					Toast.makeText(
							context,
							"Please wait for the image to finish loading",
							Toast.LENGTH_LONG).show();
				} else {
					new LoginAsync().execute();
				}
			}
		});

		new LoadCaptchaImage().execute();

	}

	class LoginAsync extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			progress.show();
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {

			String captchaString = captchaEdit.getText().toString();
			String tokenString = tokenEdit.getText().toString();
			String response = EvilOperatorApiCalls.login(captchaString,
					tokenString);

			// The reply's <result> tag holds a code: 1 logged in, 2 bad token, 3 bad captcha. No
			// reply, or one without a code, gives 0.
			try {
				return Integer.parseInt(StringUtils.getTextBetweenTags(response,
						"<result>", "</result>"));
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Codes other than 0 to 3 show nothing, but the progress dialog is still hidden below.
			switch (result) {
			case 0:
				genericErrorToast.show();
				break;
			case 1:
				preferencesEditor.putBoolean(Prefs.is_logged_in, true);
				preferencesEditor.putString(Prefs.token_id, tokenEdit.getText()
						.toString());
				// The flag and token are saved before the dialog appears, so they are stored even
				// if the dialog is dismissed without tapping Ok.
				preferencesEditor.commit();
				AlertDialog dialog = new AlertDialog.Builder(context).setTitle(
						"Logged in!").setMessage(
						"You have logged in successfully! From now on you will"
								+ " automaticly be logged in when the app" +
								" starts. You can still send free pranks" +
								" and log back out from the menu.")
						.setNegativeButton("Ok", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The caller gets result code 2 only from the Ok button;
								// dismissing the dialog another way leaves this activity open.
								setResult(2);
								finish();

							}
						}).create();
				dialog.show();
				break;
			case 2:
				// Each failed attempt clears the old text and loads a new image, which also blocks
				// submit until that image arrives.
				captchaEdit.setText("");
				new LoadCaptchaImage().execute();
				Toast.makeText(context, "Invalid token ID.", Toast.LENGTH_SHORT)
						.show();
				break;
			case 3:
				captchaEdit.setText("");
				new LoadCaptchaImage().execute();
				Toast.makeText(context, "Invalid captcha.", Toast.LENGTH_SHORT)
						.show();
				break;
			}

			progress.hide();

			super.onPostExecute(result);
		}

	}

	/**
	 * Swaps the image for a spinner on the UI thread, downloads the bitmap off it, then shows the
	 * bitmap and marks it loaded.
	 */
	class LoadCaptchaImage extends AsyncTask<Void, Void, Bitmap> {

		@Override
		protected void onPreExecute() {

			loading.setVisibility(View.VISIBLE);
			image.setVisibility(View.INVISIBLE);
			isImageLoaded = false;

			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			return EvilOperatorApiCalls.getCaptchaImage();
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			loading.setVisibility(View.INVISIBLE);
			image.setVisibility(View.VISIBLE);
			image.setImageBitmap(result);
			isImageLoaded = true;
			super.onPostExecute(result);
		}

	}

}
