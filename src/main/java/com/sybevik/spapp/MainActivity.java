/*
 * Splash screen: once the root layout has been measured, it sizes the logo, loads one sound and
 * starts a 100 ms timer. Each timer tick is moved onto the UI thread, where a counter advances. At
 * 1000 and 1300 ms the sound plays and the logo animates. At 3000 ms the timer stops, the menu
 * activity starts and the splash finishes.
 */
package com.sybevik.spapp;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {

	int count = 0;
	private Timer timerOn;
	private SoundPool sound;
	ImageView image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		final LinearLayout layout = findViewById(R.id.IDlayoutstart);
		layout.post(new Runnable() {

			@Override
			public void run() {
				int getW = layout.getWidth();
				int getH = layout.getHeight();
				// The logo is two thirds of the layout's width and a quarter of its height, so a
				// 1080x1920 layout gives a 720x480 logo.
				LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams((int) Math.round(getW / 1.5), getH / 4);

				image = findViewById(R.id.IDstartlogo);
				image.setLayoutParams(logoParams);

				sound = new SoundPool(2, AudioManager.STREAM_MUSIC, 1);
				sound.load(MainActivity.this, R.raw.v3_i, 1);

				bootloadTimer("add");
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Back or a rotation during the splash ends this instance: its timer must not open the
		// menu later, and its sound pool is let go.
		bootloadTimer("cut");
		if (sound != null) {
			sound.release();
		}
		super.onDestroy();
	}

	public void bootloadTimer(String method) {
		//вкл. таймер
		if (method.equals("add") && timerOn == null) {
			timerOn = new Timer();
			timerOn.schedule(new TimerTask() {

				@Override
				public void run() {
					timerMethod();
				}
			}, 0L, 100);
		}
		//откл. таймер
		if (method.equals("cut") && timerOn != null) {
			timerOn.cancel();
			timerOn = null;
		}
	}

	private void timerMethod() {
		// The Timer fires on its own thread, so the counter and the views are only touched inside
		// tick, which runs on the UI thread.
		this.runOnUiThread(tick);
	}

	private Runnable tick = new Runnable() {

		@Override
		public void run() {
			count += 100;

			// With 100 ms steps these are the 10th and 13th ticks, giving a double pulse of sound
			// and animation.
			if (count == 1000 || count == 1300) {
				sound.play(1, 1, 1, 0, 0, 1);
				Animation anim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.animclick);
				image.startAnimation(anim);
			}

			// The timer is cut before finishing, so no further tick can start the menu a second
			// time.
			if (count == 3000) {
				bootloadTimer("cut");
				startActivity(new Intent(MainActivity.this, MainStartActivity.class));
				finish();
			}

		}
	};
}
