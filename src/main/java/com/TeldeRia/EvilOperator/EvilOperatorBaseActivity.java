/*
 * Base for the app's activities. onCreate builds the device ID once per process, along with a
 * loading dialog, a connection-error toast, and the shared preferences with one editor. Subclasses
 * read these after calling super.onCreate. onStart and onStop open and close an analytics session
 * while each activity is visible.
 */
package com.TeldeRia.EvilOperator;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

public class EvilOperatorBaseActivity extends Activity {
    /**
     * Static, so it is computed by the first activity created and reused by all later ones in the
     * process.
     */
    static String UUID;
    Context context;
	SharedPreferences preferences;
	SharedPreferences.Editor preferencesEditor;
	ProgressDialog progress;
	Toast genericErrorToast;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
       context=this;
       super.onCreate(savedInstanceState);
       if (UUID == null) {
    	   String UUIDpart1 = Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID); 
    	   TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    	   String UUIDpart2 = tm.getDeviceId();

    	   // The ID is the secure Android ID followed directly by the telephony device ID.
    	   UUID = UUIDpart1+UUIDpart2;
     }
       progress=new ProgressDialog(this);
       // Not cancelable, so back presses and outside taps do not dismiss the dialog.
       progress.setCancelable(false);
       progress.setMessage("Loading");
       genericErrorToast = Toast.makeText(context, "Sorry we are unable to connect to our server. Please check your internet connection and try again later." ,Toast.LENGTH_LONG);
       
       preferences=this.getSharedPreferences(Prefs.prefs,Activity.MODE_PRIVATE);
       // One editor is shared by the whole activity; its changes are written only when commit is
       // called.
       preferencesEditor=preferences.edit();
    }
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
