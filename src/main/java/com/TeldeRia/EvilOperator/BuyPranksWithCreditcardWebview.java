/*
 * Shows the card-payment checkout in a full-screen WebView, with a progress bar that follows each
 * page load, and stores the sign-in token the checkout returns. onCreate relies on the preferences
 * and device ID that the base activity's onCreate sets up, so super.onCreate has to run first. It
 * then builds the start request, adding the saved token only when the preferences say the user is
 * logged in. The inner client keeps every link inside the view and sends mailto links to an email
 * app. When a checkout page whose address has a fragment finishes loading, it saves the token and
 * sets result code 2.
 */
package com.TeldeRia.EvilOperator;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.SeekBar;

public class BuyPranksWithCreditcardWebview extends EvilOperatorBaseActivity {
	WebView mWebView;
	SeekBar mSeekBar;
    Context context;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       // The platform rejects window features requested after content is set, so this has to come
       // before setContentView.
       requestWindowFeature(Window.FEATURE_NO_TITLE);
       context = this;
       setContentView(R.layout.get_tokens_webview);

       // The seek bar serves only as a progress bar: its max of 100 matches the 0 to 100 progress
       // values, and with no thumb and no clicks the user cannot drag it.
       mSeekBar = (SeekBar) findViewById(R.id.get_tokens_seekbar);
       mSeekBar.setMax(100);
       mSeekBar.setClickable(false);
       mSeekBar.setThumb(null);
       mWebView = (WebView) findViewById(R.id.get_tokens_webview);
       mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
       
       preferences.getBoolean(Prefs.is_logged_in, false);
    	
       WebSettings webSettings = mWebView.getSettings();
       webSettings.setJavaScriptEnabled(true);

       mWebView.setWebViewClient(new PrankDialCreditcardViewClient());
       // Progress values arrive as 0 to 100 and go onto the bar unchanged, so 50 fills it halfway.
       mWebView.setWebChromeClient(new WebChromeClient() {
           public void onProgressChanged(WebView view, int progress)
           {
               mSeekBar.setProgress(progress);
           }
       });
       
       // Only a logged-in user gets the stored token added to the request; UUID comes from the
       // base activity.
       if (preferences.getBoolean(Prefs.is_logged_in, false)) {
    	   mWebView.loadUrl("https://checkout.vendor.example/m/?cameFrom=androide&hideBar=1&onlyCredit=1&deviceID="+UUID+"&tokenid="+preferences.getString(Prefs.token_id, ""));
       } else {
    	   mWebView.loadUrl("https://checkout.vendor.example/m/?cameFrom=androide&hideBar=1&onlyCredit=1&deviceID="+UUID);
       }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity at once instead of stepping back through the pages already
        // visited in the view.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	/**
	 * Routes navigation, drives the progress bar's visibility, and picks the token out of finished
	 * checkout pages.
	 */
	private class PrankDialCreditcardViewClient extends WebViewClient {
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// For "mailto:a?subject=b%20c", end is the index of '?', the recipient is "a" and the
			// subject is "b c".
			if (url.startsWith("mailto:")) {
				final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				// A link without a query part is all address and has no subject.
				int end = url.indexOf("?") < 0 ? url.length() : url.indexOf("?");
				intent.setType("plain/text")
				.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {url.substring(url.indexOf(":")+1,end)});
				// The subject is everything after the first '=' in the link; %20 becomes a space
				// and other escapes are left as they are.
				if (end < url.length())
					intent.putExtra(android.content.Intent.EXTRA_SUBJECT, url.substring(url.indexOf("=")+1).replaceAll("%20", " ").trim());
				context.startActivity(intent);
			} else {
        		// Returning true for every link keeps the system from passing it to another app;
        		// the page loads here instead.
        		view.loadUrl(url);
			}
            return true;
        }
		public void onPageStarted (WebView view, String url, Bitmap favicon) {
			mSeekBar.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}
		public void onPageFinished (WebView view, String url) {
			mSeekBar.setVisibility(View.GONE);

			// A page counts only when its address holds a '#' and is https on the checkout host.
			if (url.contains("#") && isCheckoutPage(url)) {
				if (!preferences.getBoolean(Prefs.is_logged_in, false)) {
					// The token is whatever follows the last '=', so an address ending "#x=abc"
					// stores "abc"; a user who is already logged in keeps the old token.
					String tokenid = url.substring(url.lastIndexOf("=")+1);
					preferencesEditor.putBoolean(Prefs.is_logged_in, true);
					preferencesEditor.putString(Prefs.token_id, tokenid);
					preferencesEditor.commit();
				}
				// Set for every matching page, whether or not a token was just saved.
				setResult(2);
			}
			super.onPageFinished(view, url);
		}
		private boolean isCheckoutPage(String url) {
			// Scheme and host are compared case-insensitively, so "HTTPS" on the same host also
			// matches.
			Uri uri = Uri.parse(url);
			return "https".equalsIgnoreCase(uri.getScheme())
					&& "checkout.vendor.example".equalsIgnoreCase(uri.getHost());
		}
	}	
}
