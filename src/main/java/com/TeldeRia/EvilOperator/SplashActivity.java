/*
 * Runs the startup screen. A loading view stays up while a background task checks that the service
 * is running, saves the free-call count and, for a logged-in user, saves the token count and opens
 * TokenUserActivity. Then either the login, free and create buttons appear, or an error toast
 * shows and the screen closes. The terms dialog is shown alongside until the user accepts it. A
 * child screen that returns result 2 to request 2 restarts this activity, so all checks run again.
 */
package com.TeldeRia.EvilOperator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.TeldeRia.EvilOperator.WebAPIs.APIStrings;
import com.TeldeRia.EvilOperator.WebAPIs.EvilOperatorApiCalls;
import com.TeldeRia.EvilOperator.WebAPIs.HttpConnectionUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends EvilOperatorBaseActivity {
	
	Button login;
	Button free;
	Button create;
	/**
	 * The loading and button layouts are switched in pairs, so only one of them is visible at a
	 * time.
	 */
	LinearLayout loadingLayout;
	LinearLayout buttonLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.splash_activity);
		
		login = (Button) findViewById(R.id.splash_activity_login);
		free = (Button) findViewById(R.id.splash_activity_free);
		create = (Button) findViewById(R.id.splash_activity_create);
		loadingLayout = (LinearLayout) findViewById(R.id.splash_activity_loading_layout);
		buttonLayout = (LinearLayout) findViewById(R.id.splash_activity_button_layout);
		
		login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent mIntent = new Intent(context, LoginActivity.class);
				// Request code 2 ties this launch to onActivityResult, which restarts the splash
				// when the login screen answers with result 2.
				startActivityForResult(mIntent, 2);
			}
		});
		
		free.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				AlertDialog aler = new AlertDialog.Builder(context)
				.setTitle("Free user")
				.setMessage("Free users only get limited functionality. As a free user you can " +
						"only send one call per day, during daylight hours, with a max length " +
						"of 1 minute. For full unrestricted calling, anytime, anywhere, " +
						"create an account. As a registered user you also get access to " +
						"premium features including caller id spoofing and more!")
				.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only the Ok button leads on to the free-user screen; leaving the dialog
						// another way keeps the user here.
						Intent mIntent = new Intent(context, FreeUserActivity.class);
						startActivity(mIntent);
					}
				}).create();
				aler.show();
			}
		});
		
		create.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				AlertDialog aler = new AlertDialog.Builder(context)
				.setTitle("New user")
				.setMessage("To create an account, you need to get a tokenID. You can do so by purchasing " +
						"tokens (Either by Credit Card or paypal), or you can earn free tokens (By installing cool " +
						"apps, or posting us to twitter). Once you have a tokenID you can login to " +
						"access all our features. Token users can still use daily free tokens. " +
						"If you already have a tokenID for " +
						"prankdial you can login here with it. " +
						"(EvilOperator and PrankDial share tokens!)")
				.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent mIntent = new Intent(context, GetTokensActivity.class);
						// Uses the same request code 2 as login, so a result of 2 from the token
						// screen also restarts the splash.
						startActivityForResult(mIntent, 2);
					}
				}).create();
				aler.show();
			}
		});
	
		// Does the network checks off the UI thread; a false result shows the generic error toast
		// and closes the screen.
		new AsyncTask<Void, Void, Boolean>(){
			@Override
			protected void onPreExecute() {
				setLoadingUI();
				super.onPreExecute();
			}
			protected Boolean doInBackground(Void... params) {
				String Result1 = EvilOperatorApiCalls.getConstants();
				try {
					JSONObject JSONO = new JSONObject(Result1);
					// A down flag of 1 means the service is unavailable, and the task treats that
					// like a failed reply.
					if(JSONO.getInt(APIStrings.down)==1) return false;
				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				}
				// The free count is saved before the login check, so it is stored for free and
				// logged-in users alike.
				String Result2 = EvilOperatorApiCalls.getFreePranksNum(UUID);
				try {
					JSONObject JSONO = new JSONObject(Result2);
					int freePranks = JSONO.getInt(APIStrings.number);
					preferencesEditor.putInt(Prefs.free_tokens_count, freePranks);
					preferencesEditor.commit();
				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				}
				
				// The default of false means a user who has never logged in skips this branch and
				// ends on the button screen.
				if(preferences.getBoolean(Prefs.is_logged_in, false)){
					String tokenId = preferences.getString(Prefs.token_id, "");
					try{
						String Result3 = EvilOperatorApiCalls.getUserPrankCount(tokenId, UUID);
						// This reply is read as the text between number tags, not as JSON. For
						// example "12" stores 12, while a missing or non-numeric value throws
						// NumberFormatException and takes the error path.
						String tokensS = HttpConnectionUtil.getTextBetweenTags(Result3, "<number>", "</number>");
						int tokens = Integer.parseInt(tokensS);
						preferencesEditor.putInt(Prefs.tokens_count, tokens);
						preferencesEditor.commit();
						Intent mIntent = new Intent(context, TokenUserActivity.class);
						startActivity(mIntent);
						// After finishing, the method still returns true, so onPostExecute only
						// reveals the buttons.
						finish();		
					}
					catch (NumberFormatException e){
						return false;
					}
				}
				return true;
			}
			
			protected void onPostExecute(Boolean result) {
				if(result) setButtonUI();
				else{
					genericErrorToast.show();
					finish();
				}
				super.onPostExecute(result);
			}
		}.execute();
		// Called right after the task starts, so the terms dialog appears over the loading view
		// while the checks are still running.
		checkAgreement();
	}
	
	private void setLoadingUI(){
		loadingLayout.setVisibility(LinearLayout.VISIBLE);
		buttonLayout.setVisibility(LinearLayout.GONE);
	}
	
	private void setButtonUI(){
		loadingLayout.setVisibility(LinearLayout.GONE);
		buttonLayout.setVisibility(LinearLayout.VISIBLE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 2 with result 2 is handled. Starting a fresh SplashActivity and finishing
		// this one repeats every startup check with the stored preferences.
		if(requestCode==2){
			if(resultCode==2){
				Intent mIntent = new Intent(context, SplashActivity.class);
				startActivity(mIntent);
				finish();
			}
		}
	}
	
	private void checkAgreement(){
		// The agreement flag is only ever set to true, so this dialog comes back on every launch
		// until Agree is pressed.
		if(!preferences.getBoolean(Prefs.liscence_agree, false)){
			AlertDialog aler = new AlertDialog.Builder(context)
			.setTitle("Terms of service")
			.setMessage("I acknowledge that my IP and message information will be logged for security purposes.\n" +
					"I acknowledge that my actions may be tracked purely for statistical analysis.\n" +
					"I acknowledge the laws regarding the notice and notification requirements" +
					" of such recorded conversations vary by state to state. User is responsible"+
					" for applying the local laws in the relevant jurisdiction when using this feature.\n" +
					"I agree that I am fully accountable for the messages I send using this tool.\n" +
					"I agree to indemnify and hold harmless the PrankDial editor and the " +
					"PrankDial editor's subsidiaries, affiliates, related parties, officers, directors," +
					" employees, agents, independent contractors, advertisers, partners, and co-branders," +
					" from any claim or demand, including reasonable attorney's fees, that may be made by any" +
					" third party, due to or arising out of your conduct or connection with this service")
			.setNegativeButton("Don't Agree", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Declining closes the screen without saving anything, so the dialog is shown
					// again on the next launch.
					finish();
				}})
			
				.setPositiveButton("Agree", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// commit writes synchronously, so the flag is stored before this handler
						// returns.
						preferencesEditor.putBoolean(Prefs.liscence_agree, true);
						preferencesEditor.commit();
					}})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
				 
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling, for example with the back key, is treated the same as
						// declining.
						finish();				
					}})
				.create();
			aler.show();
		}
	}
}
