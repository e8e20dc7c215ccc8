/*
 * Contact screen built in code once the root layout has been measured. Its width and height are
 * stored in fields and drive every size below. A text size is picked from them. A toolbar row with
 * a back arrow is added, then a two-column block with a logo beside HTML contact text, then a
 * full-width info text. The back arrow plays a click animation and finishes the screen.
 */
package com.sybevik.spapp;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MainCreatorActivity extends Activity {

	int getW;
	int getH;
	int size;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_creator);

		//Выяснения параметров экрана после закладки в макет
		final LinearLayout layout = findViewById(R.id.IDlayoutcreator);
		// Width and height are zero before layout, so building waits until the layout has been
		// measured.
		layout.post(new Runnable() {
			@Override
			public void run() {

				getW = layout.getWidth();
				getH = layout.getHeight();

				// Screens larger than 700x1090 px get size 20, others 18. Both text views use size
				// - 2, so they get 18 or 16 sp.
				if (getW > 700 && getH > 1090) {
					size = 20;
				} else {
					size = 18;
				}

				// Order matters: views are appended to the same vertical layout, so the toolbar
				// must be added before the content to appear above it.
				bootloadToolBar();
				bootloadCreatorInterface();
			}
		});
	}

	public void bootloadToolBar() {

		LinearLayout baseLayout = findViewById(R.id.IDlayoutcreator);

		//анимация лейаута 
		Animation anim = AnimationUtils.makeInAnimation(this, false);
		anim.setInterpolator(new OvershootInterpolator());
		anim.setDuration(500);

		// The toolbar is one thirteenth of the height, so 147 px on a 1920 px screen.
		LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(getW, getH / 13);
		layParams.setMargins(0, 10, 0, 0);
		LinearLayout lay = new LinearLayout(this);
		lay.setOrientation(LinearLayout.HORIZONTAL);
		lay.setLayoutParams(layParams);

		// кнопка со стрелочкой - назад
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(getW / 9, getH / 13);
		imageParams.setMargins(4, 0, 0, 0);
		ImageView image = new ImageView(this);
		// The drawable is looked up by name at runtime. getIdentifier returns 0 when no such name
		// exists, which leaves the arrow without a background.
		image.setBackgroundResource(this.getResources().getIdentifier("a0_off", "drawable", this.getPackageName()));
		image.setLayoutParams(imageParams);
		//реакция на касание
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation animation = AnimationUtils.loadAnimation(MainCreatorActivity.this, R.anim.animclick);
				v.startAnimation(animation);
				// Finishing returns to whichever activity opened this one.
				MainCreatorActivity.this.finish();
			}
		});

		lay.addView(image);
		baseLayout.addView(lay);
	}

	public void bootloadCreatorInterface() {
		//основной лейаут темы
		LinearLayout lay = findViewById(R.id.IDlayoutcreator);

		//основной лейаут с тестом в два столбца
		LinearLayout.LayoutParams layCreatorParams = new LinearLayout.LayoutParams(getW, getW / 3 + getW / 7);
		LinearLayout layCreator = new LinearLayout(this);
		layCreator.setOrientation(LinearLayout.HORIZONTAL);
		layCreator.setLayoutParams(layCreatorParams);

		//логотип
		LinearLayout.LayoutParams iconCreatorParams = new LinearLayout.LayoutParams(getW / 3, getW / 3 + getW / 7 - 4);
		ImageView iconCreator = new ImageView(this);
		iconCreator.setLayoutParams(iconCreatorParams);
		iconCreator.setBackgroundResource(R.drawable.creat);

		//текст разраб контакты заглавие
		LinearLayout.LayoutParams text1Params = 
				new LinearLayout.LayoutParams(getW - getW / 3, getW / 3 + getW / 6 - 5);
		text1Params.setMargins(4, 5, 0, 0);
		TextView text1 = new TextView(this);
		text1.setTextSize(size - 2);
		text1.setLayoutParams(text1Params);

		text1.setClickable(true);
		// LinkMovementMethod makes the anchor tags in the HTML respond to taps. Without it, the
		// links show but do nothing.
		text1.setMovementMethod(LinkMovementMethod.getInstance());
		text1.setText(Html.fromHtml(
				"<p>"+
						"<b>Связь с разработчиком можно осуществить через:</b>" +
						"<br>Vk.com: <a href=\"https://profile.example/developer\">click</a> " +
						"<br>Yandex.ru: <font color='blue'>developer@mail.example</font>"+
						"<p>"+
						"<b>Предложения, реклама, вопросы:</b>" +
						"<br>Vk.com: <a href=\"https://profile.example/developer\">click</a> " +
						"<br>"+
						""));

		//текст - инфо от разработчика
		LinearLayout.LayoutParams textInfoParams = new LinearLayout.LayoutParams(getW, 
				getH - ((getW / 3 + getW / 6 - 5 + getH / 13)) - 10);
		textInfoParams.setMargins(4, 0, 0, 0);
		TextView textInfo = new TextView(this);
		textInfo.setTextSize(size - 2);
		textInfo.setLayoutParams(textInfoParams);

		textInfo.setClickable(true);
		textInfo.setText(Html.fromHtml(
				"<b>Спасибо за установку приложения.</b><br>Если Вы заметили" +
						" - в приложении полностью отсутствует" +
						"<font color='red'> реклама, денежные запросы. </font>" +
						"Думаю, любой пользователь ценит такие качества приложения, выразить " +
						"благодарность за проделанную работу можно в окне «Project»" +
						" <br>Возможно, Вы заметили недоработку, может у Вас происходят " +
						"вылеты, ошибки или же Вы хотели предложить свои звуки," +
						" свои новшества, " +
						"<b>то можно легко связаться со мной.</b>" +
						"<br><b><font color='blue'>©ExampleStudio</font></b>"));

		layCreator.addView(iconCreator);
		layCreator.addView(text1);

		// The row goes above textInfo because both are appended to the vertical root in this
		// order.
		lay.addView(layCreator);
		lay.addView(textInfo);
	}
}
