/*
 * Settings screen with one switch for whether hint dialogs are shown. After the root layout has
 * been measured, it builds a toolbar with a back arrow and a title, then one option row holding a
 * label and a square check button. The switch state is kept in SharedPreferences under "IDsw1" as
 * 1 for on and 2 for off. A missing value counts as first run and is written as 1. Each tap flips
 * the in-memory flag, the drawable and the stored value together, so all three stay in step.
 */
package com.sybevik.spapp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MainOptionActivity extends Activity {

	int getW;
	int getH;
	int size;
	SharedPreferences sp;
	boolean but1Stage = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_option);

		//файл настроечный
		sp = getSharedPreferences("ID_option", Activity.MODE_PRIVATE);

		//Выяснения параметров экрана после закладки в макет
		final LinearLayout layout = findViewById(R.id.IDlayoutoption);
		layout.post(new Runnable() {
			@Override
			public void run() {

				getW = layout.getWidth();
				getH = layout.getHeight();

				// Screens larger than 700x1090 px get size 20, others 16. The title uses size + 3.
				if (getW > 700 && getH > 1090) {
					size = 20;
				} else {
					size = 16;
				}

				bootloadToolBar();
				bootloadOptionInterface();
			}
		});
	}

	public void bootloadToolBar() {

		LinearLayout baseLayout = findViewById(R.id.IDlayoutoption);

		//анимация лейаута 
		Animation anim = AnimationUtils.makeInAnimation(this, false);
		anim.setInterpolator(new OvershootInterpolator());
		anim.setDuration(500);

		LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(getW, getH / 13);
		layParams.setMargins(0, 10, 0, 0);
		LinearLayout lay = new LinearLayout(this);
		lay.setOrientation(LinearLayout.HORIZONTAL);
		lay.setLayoutParams(layParams);

		// кнопка со стрелочкой - назад
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(getW / 9, getH / 13);
		imageParams.setMargins(4, 0, 0, 0);
		ImageView image = new ImageView(this);
		image.setBackgroundResource(this.getResources().getIdentifier("a0_off", "drawable", this.getPackageName()));
		image.setLayoutParams(imageParams);
		//реакция на касание
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation animation = AnimationUtils.loadAnimation(MainOptionActivity.this, R.anim.animclick);
				v.startAnimation(animation);
				MainOptionActivity.this.finish();
			}
		});

		// главная - НАСТРОЙКА
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(getW - getW / 9, getH / 13);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		text.setLayoutParams(textParams);
		text.setTextColor(Color.BLACK);
		text.setTextSize(size + 3);
		text.setText("Настройка");

		lay.addView(image);
		lay.addView(text);
		baseLayout.addView(lay);
	}

	public void bootloadOptionInterface() {
		//основной лейаут
		LinearLayout layout  = findViewById(R.id.IDlayoutoption);

		//опция 1: подсказка - да или нет
		LinearLayout.LayoutParams layOpt1Params = new LinearLayout.LayoutParams(getW, getH / 12 - getH / 12 / 3);
		layOpt1Params.setMargins(0, 10, 0, 0);
		LinearLayout layOpt1 = new LinearLayout(this);
		layOpt1.setLayoutParams(layOpt1Params);
		layOpt1.setBackgroundResource(R.drawable.grmusicd);
		layOpt1.setOrientation(LinearLayout.HORIZONTAL);
		layOpt1.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		// опция 1: текст
		LinearLayout.LayoutParams textOpt1Params = new LinearLayout.LayoutParams(
				getW - (getH / 12 - getH / 12 / 3) - 9, getH / 12 - getH / 12 / 3);
		textOpt1Params.setMargins(4, 0, 0, 0);
		TextView textOpt1 = new TextView(this);
		textOpt1.setLayoutParams(textOpt1Params);
		textOpt1.setText("Подсказка (диалоговые окна):");
		textOpt1.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		textOpt1.setTextSize(size);

		//опция 1: кнопка
		LinearLayout.LayoutParams but1Params = new LinearLayout.LayoutParams(
				getH / 12 - getH / 12 / 3 - 5, getH / 12 - getH / 12 / 3 - 5);
		but1Params.setMargins(0, 0, 5, 0);
		final Button but1 = new Button(this);
		but1.setLayoutParams(but1Params);

		//первый запуск приложения
		int ch1Cnt = sp.getInt("IDsw1", -1);
		if ( ch1Cnt == -1) {
			but1Stage = true;
			but1.setBackgroundResource(R.drawable.check_on);
			Editor e = sp.edit();
			e.putInt("IDsw1", 1);
			// commit writes to storage synchronously, so the default of 1 is saved before the
			// screen is used.
			e.commit();
		}

		//переключатель под ДА
		if ( ch1Cnt == 1 ) {
			but1Stage = true;
			but1.setBackgroundResource(R.drawable.check_on);
		}

		//переключатель под НЕТ
		if ( ch1Cnt == 2) {
			but1Stage = false;
			but1.setBackgroundResource(R.drawable.check_off);
		}

		but1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The stored value is rewritten on every tap, so the saved state matches what the
				// button shows.
				if (but1Stage == true) {
					but1Stage = false;
					but1.setBackgroundResource(R.drawable.check_off);
					Editor e = sp.edit();
					e.putInt("IDsw1", 2);
					e.commit();
				} else {
					but1Stage = true;
					but1.setBackgroundResource(R.drawable.check_on);
					Editor e = sp.edit();
					e.putInt("IDsw1", 1);
					e.commit();
				}	

			}
		});

		layOpt1.addView(textOpt1);
		layOpt1.addView(but1);

		//добавляем опцию 1
		layout.addView(layOpt1);

	}
}
