/*
 * Stand-in for the old AdMob ad view, which is no longer served. It fetches no ads: a requested ad
 * is a placeholder, a word on a solid colour, so that a user sees where the ad stands.
 */
package com.admob.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void requestFreshAd() {
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(40, 90, 160));
		setTextColor(Color.WHITE);
		setText("Advertisement");
	}
}
