/*
 * Builds the start menu. onCreate inflates the layout and posts a runnable that reads the root
 * layout's measured size, chooses a size value and calls bootloadMenuInterface. That method sizes
 * the header image and builds a vertical column of seven image buttons, with sizes taken from the
 * measured height. Six buttons start other activities and one shows a toast. It then animates the
 * image and buttons and attaches the column to the root. getW and getH are shared state set by the
 * runnable, so bootloadMenuInterface must run after it or every size is computed from zero.
 */
package com.sybevik.spapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class MainStartActivity extends Activity 
	{

	/**
	 * Root layout width in pixels, written by the posted runnable and zero until it runs.
	 */
	int getW;
	int getH;
	/**
	 * Set to 28 only when the width exceeds 700 and the height exceeds 1090, so 720x1200 gives 28
	 * while 720x1000 gives 16.
	 */
	int size;
	int gW;
	/**
	 * Height left for the button column, for example 1920 - 174 - 35 = 1711.
	 */
	int gH;
	/**
	 * The button column built in bootloadMenuInterface; onCreate's local of the same name hides
	 * this field.
	 */
	LinearLayout layout=null;
	/**
	 * Seven slots filled in index order by bootloadMenuInterface; the animation loop depends on
	 * every slot being non-null.
	 */
	Button[] buts={null,null,null,null,null,null,null};
		    
	 @Override
	    protected void onCreate(Bundle savedInstanceState) 
		   {
		    super.onCreate(savedInstanceState);
		   setContentView(R.layout.main_start);

		  
	      // Declared final so the anonymous runnable can capture it.
	      final LinearLayout layout=findViewById(R.id.IDlayoutinit);
	      
	      // The layout size is only known once it has been measured
	  	layout.post(new Runnable() 
	  				{
		 		      @Override
		 		      public void run() 
		 		      {
		 		    	getW=layout.getWidth();
		 		      	
		 		    	getH=layout.getHeight();
		 		    	
		 		     if (getW> 700 && getH>1090)  
		 		    	size=28;
		 		     else
		 		   	 	size=16;
		 		       
		 		     // Called from the posted runnable because width and height read zero before
		 		     // the layout pass.
		 		     bootloadMenuInterface();
		 		      }
	  					});
	 
	    }
    
    @Override
    protected void onStop() 
    {
        super.onStop();
    }
    public void bootloadMenuInterface() 
    {
    	LinearLayout baseLayout=findViewById(R.id.IDlayoutinit);
    	
    	// Width divides by a double and rounds, while height uses integer division, so 1080x1920
    	// gives 982 by 174.
    	LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams((int) Math.round(getW/1.1),getH/11);
		 lp.setMargins(0, 15, 0, 15);
		 
		 
		 
		 ImageView image=findViewById(R.id.IDimagesh);
		 image.setLayoutParams(lp);
    	
		 gW=getW;
		 // Subtracts the header image height (getH/11) plus 35 pixels.
		 gH=getH-getH/11-35;
			
			
			LinearLayout.LayoutParams clayout=new LinearLayout.LayoutParams(gW, gH);
			layout=new LinearLayout(this);
			layout.setLayoutParams(clayout);
			layout.setGravity(Gravity.CENTER);
			layout.setOrientation(LinearLayout.VERTICAL);
			
			 
			 // One params object shared by all seven buttons, so editing it resizes every button.
			 // With gW 1080 and gH 1711 it gives 811 by 193, with a top margin of 213/7 = 30.
			 LinearLayout.LayoutParams lpbtn=new LinearLayout.LayoutParams((int) Math.round(gW/1.3)-20, gH/8-20);
			 lpbtn.setMargins(10, (gH/8)/7, 10, 10);
		
			 buts[0]=new Button(this);
			 buts[0].setGravity(Gravity.CENTER_HORIZONTAL);
			 buts[0].setLayoutParams(lpbtn);
			 buts[0].setBackgroundResource(R.drawable.s1);
			 buts[0].setOnClickListener(new OnClickListener()
			 {
				
				public void onClick(View v)
				{
				    // The click animation starts but does not delay the launch, which follows at
				    // once.
				    Animation  animation  = AnimationUtils.loadAnimation(MainStartActivity.this, R.anim.animclick);
	                  v.startAnimation(animation);
				    Intent window=new Intent(MainStartActivity.this, MainMusicActivity.class);
				    startActivity(window);
				}
			 });
			 
			 buts[1]=new Button(this);
			 buts[1].setLayoutParams(lpbtn);
			buts[1].setGravity(Gravity.CENTER_VERTICAL);
			 buts[1].setBackgroundResource(R.drawable.s2);
			 buts[1].setOnClickListener(new OnClickListener()
			 {
				 public void onClick(View v)
					{
					    Animation  animation  = AnimationUtils.loadAnimation(MainStartActivity.this, R.anim.animclick);
		                  v.startAnimation(animation);
					    Intent window=new Intent(MainStartActivity.this, MainExpertActivity.class);
					    startActivity(window);
					    
					}
				 
			 });
			 buts[2]=new Button(this);
			 buts[2].setLayoutParams(lpbtn);
			 buts[2].setBackgroundResource(R.drawable.s3);
			 buts[2].setOnClickListener(new OnClickListener()
			 {
				 public void onClick(View v)
					{
					    Animation  animation  = AnimationUtils.loadAnimation(MainStartActivity.this, R.anim.animclick);
		                  v.startAnimation(animation);
					    Intent window=new Intent(MainStartActivity.this, MainSetActivity.class);
					    startActivity(window);
					    
					}
				 
			 });
			
			 buts[3]=new Button(this);
			 buts[3].setLayoutParams(lpbtn);
			 buts[3].setBackgroundResource(R.drawable.s4);
			 buts[3].setOnClickListener(new OnClickListener()
			 {
				 public void onClick(View v)
					{
					    Animation  animation  = AnimationUtils.loadAnimation(MainStartActivity.this, R.anim.animclick);
		                  // This button opens no screen and only shows a long toast.
		                  v.startAnimation(animation); Toast.makeText(MainStartActivity.this, "Скоро... Запись трека в формат (*.wav)", Toast.LENGTH_LONG).show();
					    
					}
				 
			 });
			 
			 buts[4]=new Button(this);
			 buts[4].setLayoutParams(lpbtn);
			 buts[4].setBackgroundResource(R.drawable.s5);
			 buts[4].setOnClickListener(new OnClickListener()
			 {
				 public void onClick(View v)
					{
					    Animation  animation  = AnimationUtils.loadAnimation(MainStartActivity.this, R.anim.animclick);
		                  v.startAnimation(animation);
					    Intent window=new Intent(MainStartActivity.this, MainOptionActivity.class);
					    startActivity(window);
					    
					}
				 
			 });
			 
			 buts[5]=new Button(this); 
			 buts[5].setLayoutParams(lpbtn);
			 buts[5].setBackgroundResource(R.drawable.s6);
			 buts[5].setOnClickListener(new OnClickListener()
			 {
				 public void onClick(View v)
					{
					    Animation  animation  = AnimationUtils.loadAnimation(MainStartActivity.this, R.anim.animclick);
		                  v.startAnimation(animation);
					    Intent window=new Intent(MainStartActivity.this, MainProjectActivity.class);
					    startActivity(window);
					    
					}
				 
			 });
			 
			 buts[6]=new Button(this);
			 buts[6].setLayoutParams(lpbtn);
			 buts[6].setBackgroundResource(R.drawable.s7);
			 buts[6].setOnClickListener(new OnClickListener()
			 {
				 public void onClick(View v)
					{
					    Animation  animation  = AnimationUtils.loadAnimation(MainStartActivity.this, R.anim.animclick);
		                  v.startAnimation(animation);
					    Intent window=new Intent(MainStartActivity.this, MainCreatorActivity.class);
					    startActivity(window);
					    
					}
				 
			 });
		
			 // The order of these calls sets the top-to-bottom order of the buttons, matching
			 // their array index.
			 layout.addView(buts[0]); 
			 layout.addView(buts[1]); 
			 layout.addView(buts[2]); 
			 layout.addView(buts[3]); 
			 layout.addView(buts[4]); 
			 layout.addView(buts[5]); 
			 layout.addView(buts[6]);
			 
			 Animation alphaAnim = AnimationUtils.loadAnimation(this, R.anim.alpha);
			 image.startAnimation(alphaAnim);

				 // buttons slide in alternately from right and left, one after another
				 for (int i = 0; i < buts.length; i++) 
				{
					// Even indices slide in with the right animation, odd indices with the left
					// one.
					Animation anim=AnimationUtils.loadAnimation(this, (i % 2 == 0)? R.anim.right : R.anim.left);
					anim.setDuration(800); 
					// Button 0 starts after 800 ms and button 6 after 2000 ms; each runs 800 ms,
					// so the last one ends at 2800 ms.
					anim.setStartOffset(800+(i*200)); 
					buts[i].startAnimation(anim);
				}
		
		// Until this call none of the buttons is in the view hierarchy.
		baseLayout.addView(layout); 
    }
	 
}
