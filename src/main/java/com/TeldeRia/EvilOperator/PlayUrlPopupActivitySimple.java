/*
 * Plays the audio at the "url" intent extra in a popup window. The MediaPlayer prepares
 * asynchronously and starts itself once ready; only then is the play/pause button enabled and
 * UpdateProgressAsyncTask started, polling the position into the seek bar every 300 ms. The seek
 * bar's touch listener and the polling task share the dragging flag so updates pause while the
 * user drags. Leaving the foreground finishes the activity, and onDestroy stops the loop and
 * releases the player.
 */
package com.TeldeRia.EvilOperator;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import java.io.IOException;

public class PlayUrlPopupActivitySimple extends Activity {

	MediaPlayer mp;
	SeekBar mSeekBar;
	ProgressBar mProgressBar;
	ImageButton play;

	UpdateProgressAsyncTask mUpdateProgressAsyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.setTitle("Prank Player");

		Intent mIntent = getIntent();
		Bundle mExtras = mIntent.getExtras();
		// Returning before the player is created leaves mp null, which onDestroy checks.
		if (!mExtras.containsKey("url")) {
			Log.e(getLocalClassName(),
					"Intent must contain  a \"url\" key");
			finish();
			return;
		}

		String url = mExtras.getString("url");

		setContentView(R.layout.play_url_popup_layout_simple);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Stretches the popup window to the full screen width.
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		getWindow().setAttributes(params);

		mSeekBar = (SeekBar) findViewById(R.id.play_url_popup_layout_simple_progress);
		mProgressBar = (ProgressBar) findViewById(R.id.play_url_popup_layout_simple_loading);

		play = (ImageButton) findViewById(R.id.play_url_popup_layout_simple_play);
		// Disabled until onPrepared, so play/pause is never called on a player that is not ready.
		play.setClickable(false);
		play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mp.isPlaying()) {
					mp.pause();
					play.setImageResource(android.R.drawable.ic_media_play);
				} else {
					// Restart from the beginning once playback has reached the end
					if (mp.getCurrentPosition() == mp.getDuration()) {
						mp.seekTo(0);
						mp.start();
					} else {
						mp.start();
					}
					play.setImageResource(android.R.drawable.ic_media_pause);
				}
			}
		});

		// Returning false lets the SeekBar still move its thumb; the seek is applied only on
		// release, in milliseconds because the bar's max is the duration.
		mSeekBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mUpdateProgressAsyncTask.dragging = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mp.seekTo(mSeekBar.getProgress());
					mUpdateProgressAsyncTask.dragging = false;
				}
				return false;
			}
		});

		// Both listeners are registered before prepareAsync, so the prepared and completion
		// callbacks cannot be missed.
		mp = new MediaPlayer();
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mpr) {
				mpr.start();
				mSeekBar.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				play.setClickable(true);
				play.setImageResource(android.R.drawable.ic_media_pause);
				// Started only here because its onPreExecute reads getDuration, which needs a
				// prepared player; an AsyncTask instance can be executed once.
				mUpdateProgressAsyncTask.execute();
			}

		});
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				play.setImageResource(android.R.drawable.ic_media_play);
			}

		});

		// Created before preparation because the seek bar listener and onDestroy use it even if
		// playback never becomes ready.
		mUpdateProgressAsyncTask = new UpdateProgressAsyncTask();

		try {
			mp.setDataSource(url);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		mp.prepareAsync();
	}

	@Override
	protected void onDestroy() {
		// The kill flag is what ends the polling loop, because the loop never checks isCancelled.
		// cancel(true) interrupts the sleep, and that exception is caught inside the loop.
		// Without a url nothing was started.
		if (mp != null) {
			mUpdateProgressAsyncTask.kill = true;
			mUpdateProgressAsyncTask.cancel(true);
			mp.stop();
			mp.release();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Finishing on pause closes the popup whenever another screen covers it, so playback stops
		// through onDestroy.
		finish();
		super.onPause();
	}

	class UpdateProgressAsyncTask extends AsyncTask<Void, Integer, Integer> {

		/**
		 * Volatile because the UI thread writes these flags while the background loop reads them.
		 */
		volatile boolean kill = false;
		volatile boolean dragging = false;

		@Override
		protected void onPreExecute() {
			mSeekBar.setMax(mp.getDuration());
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Poll the playback position while the user is not dragging the seek bar
			while (!kill) {
				if (!dragging) {
					// The position goes to onProgressUpdate on the UI thread; at 12300 ms into a
					// 60000 ms call the bar shows 12300 of 60000.
					publishProgress(mp.getCurrentPosition());
				}
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return 1;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			mSeekBar.setProgress(values[0]);
			super.onProgressUpdate(values);
		}

	}

}
