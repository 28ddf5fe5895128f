/*
 * Shows a start screen offering four capture modes and launches MainActivity with the chosen mode
 * string and a picture count of 2. onCreate requests an interstitial ad and shows it from the ad's
 * load callback. It then inflates the layout and calls finish() when the "Exit me" extra is true.
 * Next, init looks up the views, picks German or English labels from the device language, and
 * registers the activity as click listener. onClick maps the tapped view to a mode, and a back
 * press empties the shared bitmap list in GlobalMemory before reopening MainActivity without
 * extras.
 */
package com.privivia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Locale;

public class StartActivity extends Activity implements View.OnClickListener {
    
    
    /**
     * The sixteen view fields form four groups, each made of an image button, a label and two
     * layout cells. onClick compares the tapped view with these fields by reference, so init must
     * assign them before any click can be handled.
     */
    private ImageButton    portraitImageButton;
    private TextView       portraitTextView;
    private LinearLayout   portraitLayoutButton;
    private LinearLayout   portraitLayoutText;
    private ImageButton    frontbackHorizontalImageButton;
    private TextView       frontbackHorizontalTextView;
    private LinearLayout   frontbackHorizontalLayoutButton;
    private LinearLayout   frontbackHorizontalLayoutText;
    private ImageButton    frontbackVerticalImageButton;
    private TextView       frontbackVerticalTextView;
    private LinearLayout   frontbackVerticalLayoutButton;
    private LinearLayout   frontbackVerticalLayoutText;
    private ImageButton    transparentImageButton;
    private TextView       transparentTextView;
    private LinearLayout   transparentLayoutButton;
    private LinearLayout   transparentLayoutText;
    /**
     * Created in onCreate and read both by the load callback and by displayInterstitial.
     */
    private InterstitialAd interstitial;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);        
        interstitial = new InterstitialAd(getApplicationContext());

        // show the interstitial as soon as it has been loaded
        interstitial.setAdListener(new AdListener() { 
            @Override
            public void onAdLoaded() { 
              System.out.println("---Ad loaded");           
              // The callback fires when the asynchronous load completes, and displayInterstitial
              // re-checks the loaded and finishing state before showing the ad.
              displayInterstitial();
            }            
          });
        interstitial.setAdUnitId ("YOUR_AD_UNIT_ID");
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();     
        AdRequest adRequest = adRequestBuilder.build();
        // The listener is attached before this call so that the load result reaches onAdLoaded.
        // The request carries no extra options.
        interstitial.loadAd(adRequest);
        
        // init, get instances of layout elements
        setContentView(R.layout.startscreen);
        Intent i = getIntent();
        // The extra defaults to false when absent, so a plain launch keeps the screen open, while
        // a caller passing true has finish() requested.
        boolean Exit = i.getBooleanExtra("Exit me", false);
        if ( Exit ){
        	finish();
        }        
        // init depends on setContentView having run, because findViewById searches the inflated
        // startscreen layout and returns null before that.
        init();
    }
    
    /**
     * Called from onAdLoaded, so the check below guards against an activity already closing by the
     * time the ad arrives.
     */
    public void displayInterstitial(){
    	System.out.println("---"+interstitial.isLoaded());
    	  // show() is only called once the ad reports that it has loaded, and not on a screen that
    	  // was asked to close.
    	  if (interstitial.isLoaded() && !isFinishing()) {
    	      interstitial.show();
    	  }
    	}
 
		    	
    
    public void init () {

        // check language
        String language = Locale.getDefault().getISO3Language();
        
        // portrait 
        this.portraitImageButton       = (ImageButton)  this.findViewById(R.id.portraitButton);
        this.portraitTextView          = (TextView)     this.findViewById(R.id.portraitTextView);
        this.portraitLayoutButton      = (LinearLayout) this.findViewById(R.id.firstColumnFirstRowView);
        this.portraitLayoutText        = (LinearLayout) this.findViewById(R.id.firstColumnSecondRowView);
        // The same language test is repeated for each of the four groups, so adding a language
        // means extending all four branches.
        if(language.equals("deu")) {
            this.portraitTextView.setText("Portrait von Frontkamera in obere linke Ecke");
        }
        else {
            this.portraitTextView.setText("Front image in upper left corner");
        }
        
        // vertical alignment
        this.frontbackVerticalImageButton       = (ImageButton) this.findViewById(R.id.frontbackVerticalButton);
        this.frontbackVerticalTextView          = (TextView)    this.findViewById(R.id.frontbackVerticalTextView);
        if(language.equals("deu")) {
            this.frontbackVerticalTextView.setText("Vertikale Ausrichtung");
        }
        else {
            this.frontbackVerticalTextView.setText("Vertical alignment");
        }
        this.frontbackVerticalLayoutButton      = (LinearLayout) this.findViewById(R.id.secondColumnFirstRowView);
        this.frontbackVerticalLayoutText        = (LinearLayout) this.findViewById(R.id.secondColumnSecondRowView);
        
        // horizontal alignment
        this.frontbackHorizontalImageButton        = (ImageButton) this.findViewById(R.id.frontbackHorizontalButton);
        this.frontbackHorizontalTextView           = (TextView)    this.findViewById(R.id.frontbackHorizontalTextView);        
        if(language.equals("deu")) {
            this.frontbackHorizontalTextView.setText("Horizontale Ausrichtung");
        }
        else {
            this.frontbackHorizontalTextView.setText("Horizontal alignment");
        }
        this.frontbackHorizontalLayoutButton       = (LinearLayout) this.findViewById(R.id.thirdColumnFirstRowView);
        this.frontbackHorizontalLayoutText         = (LinearLayout) this.findViewById(R.id.thirdColumnSecondRowView);
        
        // transparent overlay
        this.transparentImageButton        = (ImageButton) this.findViewById(R.id.transparentButton);
        this.transparentTextView           = (TextView)    this.findViewById(R.id.transparentTextView);
        if(language.equals("deu")) {
            this.transparentTextView.setText("Bilder transparent übereinander");
        }
        else {
            this.transparentTextView.setText("Overlay images");
        }
        this.transparentLayoutButton = (LinearLayout) this.findViewById(R.id.fourthColumnFirstRowView);
        this.transparentLayoutText   = (LinearLayout) this.findViewById(R.id.fourthColumnSecondRowView);
        
        // Set listeners for the buttons and text views
        this.portraitImageButton.setOnClickListener(this);
        this.portraitTextView.setOnClickListener(this);
        this.portraitLayoutButton.setOnClickListener(this);
        this.portraitLayoutText.setOnClickListener(this);
        this.frontbackVerticalImageButton.setOnClickListener(this);
        this.frontbackVerticalTextView.setOnClickListener(this);
        this.frontbackVerticalLayoutButton.setOnClickListener(this);
        this.frontbackVerticalLayoutText.setOnClickListener(this);
        this.frontbackHorizontalImageButton.setOnClickListener(this);
        this.frontbackHorizontalTextView.setOnClickListener(this);
        this.frontbackHorizontalLayoutButton.setOnClickListener(this);
        this.frontbackHorizontalLayoutText.setOnClickListener(this);
        this.transparentImageButton.setOnClickListener(this);
        this.transparentLayoutButton.setOnClickListener(this);
        this.transparentLayoutText.setOnClickListener(this);
        this.transparentTextView.setOnClickListener(this);
    }
    
    
    @Override
    public void onClick(View view) {
        
        // For example, tapping the view found as frontbackVerticalTextView fails this test,
        // matches the next one and calls startCameraActivity(2, "vertical").
        if(view == this.portraitImageButton || view == this.portraitTextView || view == this.portraitLayoutButton || view == this.portraitLayoutText) {
            this.startCameraActivity(2, "integrate");
        }

        if(view == this.frontbackVerticalImageButton || view == this.frontbackVerticalTextView || view == this.frontbackVerticalLayoutButton || view == this.frontbackVerticalLayoutText) {
            this.startCameraActivity(2, "vertical");
        }
        
        if(view == this.frontbackHorizontalImageButton || view == this.frontbackHorizontalTextView || view == this.frontbackHorizontalLayoutButton || view == this.frontbackHorizontalLayoutText) {
            this.startCameraActivity(2, "horizontal");
        }
        
        if(view == this.transparentImageButton || view == this.transparentLayoutButton || view == this.transparentLayoutText || view == this.transparentTextView) {
            this.startCameraActivity(2, "transparent");
        }
    }
    
    
    /**
     * Packs the mode under the key "orientation" and the count under "picturenumber" into one
     * Bundle attached to the intent. Every call from onClick passes 2.
     */
    public void startCameraActivity(int pictureNumber, String orientation) {
        
        Intent  cameraIntent = new Intent (this.getApplicationContext(), MainActivity.class);
        Bundle  b            = new Bundle();
        
        b.putString("orientation", orientation);
        b.putInt("picturenumber", pictureNumber);
        cameraIntent.putExtras(b);
        this.startActivity(cameraIntent);
        // overridePendingTransition applies to the startActivity call just made, so it must come
        // after it and not before.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }
    
    @Override
    public void onBackPressed() {    	
    	// The shared list is cleared in place and then stored back, so the bitmaps held in
    	// GlobalMemory are emptied before MainActivity opens again.
    	ArrayList<Bitmap> bitmaplist = GlobalMemory.getBitmapList();
    	bitmaplist.clear();
    	GlobalMemory.setBitmapList(bitmaplist);
    	Intent cameraIntent = new Intent (this.getApplicationContext(), MainActivity.class);    	
    	// This intent carries no extras, unlike the one built in startCameraActivity.
    	// super.onBackPressed is not called, so the usual back handling is replaced by this
    	// restart with a fade.
    	this.startActivity(cameraIntent);
    	overridePendingTransition(R.anim.fade_in, R.anim.fade_out);    	
    }
}
