/*
 * Holds app-wide state in static fields with static getters and setters: the MainActivity
 * instance, the bitmap list passed between screens, interstitial and whistle flags, and a service
 * Intent. onCreate records the Application instance for getInstance. No call order is enforced, so
 * getBitmapList returns null until getInstance or setBitmapList has set a list.
 */
package com.privivia;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import java.util.ArrayList;

public class GlobalMemory extends Application {
  private static GlobalMemory singleInstance = null;
  

  private static MainActivity mainActivity;
private static ArrayList<Bitmap> bitmapList;
private static boolean isInterstitialDisplayed;
private static Intent whistleService;
private static boolean whistleAllowed;
/**
 * The first call creates the empty bitmapList; later calls keep it. singleInstance stays null
 * until onCreate has run.
 */
public static GlobalMemory getInstance() {
	
	if(bitmapList == null){
		bitmapList = new ArrayList<Bitmap>();
	}


    return singleInstance;
}

public static void setWhistleService(Intent s){
	whistleService=s;
	
}

public static Intent getWhistleService(){
	return whistleService;
	
}

public static MainActivity getMainActivity()
{
  return mainActivity;
}

public static void setMainActivity(MainActivity _mainActivity)
{
  GlobalMemory.mainActivity = _mainActivity;
}

public static void setWhistleAllowed(boolean whistleAllowed){
	GlobalMemory.whistleAllowed = whistleAllowed;
}

public static boolean isWhistleAllowed(){
	return whistleAllowed;
}

@Override
public void onCreate() {
    super.onCreate();
    singleInstance = this;

}

/**
 * Returns the list itself, so callers that change it change the shared list.
 */
public static ArrayList<Bitmap> getBitmapList() {
	return bitmapList;
}

public static void setBitmapList(ArrayList<Bitmap> bitmapList) {
	GlobalMemory.bitmapList = bitmapList;
}

public static boolean isInterstitialDisplayed() {
	return isInterstitialDisplayed;
}

public static void setInterstitialDisplayed(boolean isInterstitialDisplayed) {
	GlobalMemory.isInterstitialDisplayed = isInterstitialDisplayed;
}


}
