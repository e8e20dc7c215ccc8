/*
 * Builds the screen for choosing how to support the project, entirely in code, inside the layout
 * loaded from main_project. onCreate waits for that layout to be measured, stores its width and
 * height, picks a text size, and then bootloadToolBar and bootloadProjectInterface add their rows
 * using those stored sizes. The two choice buttons set the shared field when and reveal an Ok
 * button; Ok then either opens a dialog through bootloadDialogMoney or starts a browser intent.
 * The dialog also builds its contents only after its own layout has been measured.
 */
package com.sybevik.spapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MainProjectActivity extends Activity {
	/**
	 * Only when is explicitly initialised (the other three default to 0 anyway): 0 means no choice
	 * yet, 1 the first button and 2 the second; the Ok handler reads it.
	 */
	int width, height, size, when = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_project);
		final LinearLayout layout = findViewById(R.id.IDlayoutproject);
		// Posting defers the work until after the first layout pass; read directly in onCreate,
		// getWidth and getHeight would still return 0 and every derived size would collapse to
		// zero.
		layout.post(new Runnable() {
			@Override
			public void run() { 
				width = layout.getWidth(); 
				height = layout.getHeight();
				// Screens larger than 700 by 1090 pixels get text size 20, others 18; for example
				// 720 by 1280 gives 20, and every text view then uses size-2 or size-3.
				if (width > 700 && height > 1090) size = 20;
				else size = 18;
				// The toolbar row is added first, so it comes before the content rows among the
				// layout's children.
				bootloadToolBar();//загружаем  кнопку 
				bootloadProjectInterface();//загрузка интерфейса
			}
		});
	}

	public void bootloadToolBar() {
		LinearLayout baseLayout = findViewById(R.id.IDlayoutproject);
		Animation anim = AnimationUtils.makeInAnimation(this,false);
		anim.setInterpolator(new OvershootInterpolator());
		anim.setDuration(500);
		// The toolbar row takes one thirteenth of the height, for example 1300/13 = 100 pixels,
		// and bootloadProjectInterface subtracts the same amount.
		LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(width, height/13);
		LinearLayout lay = new LinearLayout(MainProjectActivity.this);
		lay.setOrientation(LinearLayout.HORIZONTAL);
		lay.setLayoutParams(layParams);
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(width/9, height/13);
		imageParams.setMargins(15, 0, 0, 0);
		ImageView image = new ImageView(this);
		// The drawable is looked up by name at runtime rather than through a generated resource
		// id.
		image.setBackgroundResource(getResources().getIdentifier("a0_off", "drawable", getPackageName()));
		image.setLayoutParams(imageParams);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation animation = AnimationUtils.loadAnimation(MainProjectActivity.this, R.anim.animclick);
	        	v.startAnimation(animation);
				finish();
			}
		});
		lay.addView(image);
		baseLayout.addView(lay);
	}
	public void bootloadProjectInterface() {
		LinearLayout lay = findViewById(R.id.IDlayoutproject);
		int sW = width;
		// sH is the height left under the toolbar: with height 1300 it is 1300 - 100 = 1200.
		int sH = height-(height/13);
		//layoutbut
		LinearLayout.LayoutParams layButParams = new LinearLayout.LayoutParams(sW, sH/13);
		LinearLayout layBut = new LinearLayout(this);
		layBut.setOrientation(LinearLayout.HORIZONTAL);
		layBut.setLayoutParams(layButParams);
		//butstyle
		LinearLayout.LayoutParams butParams = new LinearLayout.LayoutParams(sW/2-30, sH/15);
		butParams.setMargins(15, 0, 15, 0);
		//butsres
		final Button but1 = new Button(this);
		but1.setText("Материальная помощь");
		but1.setTextSize(size-2);
		but1.setTextColor(Color.BLACK);
		but1.setLayoutParams(butParams);
		but1.setBackgroundResource(R.drawable.boxnullgr);
		final Button but2 = new Button(this);
		but2.setText("Другая помощь");
		but2.setTextSize(size-2);
		but2.setTextColor(Color.BLACK);
		but2.setLayoutParams(butParams);
		but2.setBackgroundResource(R.drawable.boxnullgr);
		//layinfo
		LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(sW, sH-sH/13);
		LinearLayout layInfo = new LinearLayout(this);
		layInfo.setOrientation(LinearLayout.VERTICAL);
		layInfo.setLayoutParams(infoParams);
		layInfo.setGravity(Gravity.CENTER);
		//infostyle
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(sW-30, sH-(sH/13)*2-15);
		textParams.setMargins(15, 10, 15, 0);
		//txtres
		final TextView text = new TextView(this);
		text.setText("Выберите способ помочь проекту...");
		text.setTextSize(size-2);
		text.setTextColor(Color.BLACK);
		text.setLayoutParams(textParams);
		//butOk
		LinearLayout.LayoutParams butOkParams = new LinearLayout.LayoutParams(sW/6, sH/13);
		butOkParams.setMargins(0, 0, 0, 5);
        final Button butOk = new Button(this);
        butOk.setText("Ок");
        butOk.setTextSize(size-2);
        butOk.setTextColor(Color.BLACK);
        butOk.setLayoutParams(butOkParams);
        // INVISIBLE rather than GONE keeps the button's space reserved, so the text does not shift
        // when it appears after the first choice.
        butOk.setVisibility(View.INVISIBLE);
        butOk.setBackgroundResource(R.drawable.boxnullgr);
        but1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				text.setText(Html.fromHtml("<b>Хочешь помочь материально проекту?</b><br>Нажмите кнопку «Ок», после чего, Вы сможете узнать нужные данные для передачи <b>денежных средств.</b>"));
				// Recording the choice here is what lets the single Ok button act differently for
				// each option; pressing the other button later overwrites it.
				when = 1;
				butOk.setVisibility(View.VISIBLE);
			}
		});

			but2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

                        text.setText(Html.fromHtml("Вы легко можете помочь проекту <b>подписавшись на него в группе в контакте</b>, а также, <b>рассказав о нем своим друзьям и знакомым.</b><br>Нажмите кнопку «Ок» чтобы перейти в группу (vk.com)."));
						when = 2;
	                    butOk.setVisibility(View.VISIBLE);
					
				}
			});
		butOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
					// Ok stays hidden until one of the choice buttons has set when to 1 or 2, so
					// the value 0 never reaches this handler through the visible UI.
					if(when == 1) {
						bootloadDialogMoney();
					}
					if(when == 2) {
	                    Uri address = Uri.parse("https://group.example/project");
	                    Intent openlink = new Intent(Intent.ACTION_VIEW, address);
	                    startActivity(openlink);
	              	}
			}
		});
		layBut.addView(but1);
		layBut.addView(but2);
		layInfo.addView(text);
		layInfo.addView(butOk);
		lay.addView(layBut);
		lay.addView(layInfo);
	}
	/**
	 * Shows a non-cancelable dialog whose title bar, instructions and editable copy field are
	 * created once its layout has a measured size.
	 */
	public void bootloadDialogMoney() {
		final Dialog dialog = new Dialog(MainProjectActivity.this);
		// With cancel disabled, back and outside touches do nothing, so the x button is the only
		// way out.
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog);
		final LinearLayout lay = dialog.findViewById(R.id.IDtdlay);
		lay.setBackgroundResource(R.drawable.dialoggrbox);
		// The minimum sizes give the dialog layout a floor of the full stored width and a quarter
		// of the height before its real size is read in the posted runnable.
		lay.setMinimumWidth(width);	
		lay.setMinimumHeight(height/4);
		lay.post(new Runnable() {
			@Override
			public void run() {
				int gW = lay.getWidth();
				int gH = lay.getHeight();
				LinearLayout.LayoutParams layToolBarParams = new LinearLayout.LayoutParams(gW, gH/4);
				LinearLayout layToolBar = new LinearLayout(MainProjectActivity.this);
				layToolBar.setBackgroundResource(R.drawable.dialoggrtitle);
				layToolBar.setLayoutParams(layToolBarParams);
				layToolBar.setOrientation(LinearLayout.HORIZONTAL);
		        // The title and the exit button share the bar width: with gW 720, 532 + 4 margin +
		        // 180 + 4 margin = 720.
		        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(gW-(gW/4)-8, gH);
		        titleParams.setMargins(4, 0, 0, 0);
		        TextView title = new TextView(MainProjectActivity.this);
		        title.setLayoutParams(titleParams);
		        title.setBackgroundResource(R.drawable.dialoggrtitle);
		        title.setTextSize(size-2);
		        title.setText("Материальная помощь");
		        title.setTextColor(Color.WHITE);
		        title.setBackgroundColor(Color.TRANSPARENT);
		        LinearLayout.LayoutParams exitParams = new LinearLayout.LayoutParams(gW/4, gH/4);
		        exitParams.setMargins(0, 0, 4, 0);
		        Button exit = new Button(MainProjectActivity.this);
		        exit.setLayoutParams(exitParams);
		        exit.setText("x");
		        exit.setTextSize(size-2);
		        exit.setTextColor(Color.WHITE);
		        // Closing the dialog and opening the transfer page happen together, which is the
		        // step the instruction text tells the user to expect.
		        exit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
		                dialog.dismiss();
		                Uri address = Uri.parse("https://money.yandex.ru/transfer");
		                Intent openlink = new Intent(Intent.ACTION_VIEW, address);
		                startActivity(openlink);
					}
		        });
		        LinearLayout.LayoutParams layTextParams = new LinearLayout.LayoutParams(gW, LinearLayout.LayoutParams.WRAP_CONTENT);
		        LinearLayout layText = new LinearLayout(MainProjectActivity.this);
		        layText.setOrientation(LinearLayout.VERTICAL);
		        layText.setLayoutParams(layTextParams);
		        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(gW-4, LinearLayout.LayoutParams.WRAP_CONTENT);
		        textParams.setMargins(4, 0, 0, 0);
		        TextView text = new TextView(MainProjectActivity.this);
		        text.setLayoutParams(textParams);
		        text.setText("Скопируйте номер yandex кошелька, после чего, закройте диалоговое окно и Вам предложут перейти на сайт.");
		        text.setTextSize(size-3);
		        text.setTextColor(Color.BLACK);
		        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		        editParams.setMargins(5, 10, 5, 5);
		        EditText ed = new EditText(MainProjectActivity.this);
		        ed.setLayoutParams(editParams);
		        // An EditText is used instead of a TextView so the user can select and copy the
		        // prefilled value.
		        ed.setText("410000000000000");
		        ed.setBackgroundResource(R.drawable.edgr);
		        layToolBar.addView(title);
		        layToolBar.addView(exit);
		        layText.addView(text);
		        lay.addView(layToolBar);
		        lay.addView(layText);
		        lay.addView(ed);
			}
		});
		dialog.show();
	}

}
