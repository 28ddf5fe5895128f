/*
 * Shows a composed picture held in the bitmap list shared through GlobalMemory, and lets the user
 * swap its two source images, toggle a frame, save, share or start a new picture. Slot 1 of that
 * list holds the framed result and slot 0 the unframed one. Slots 2 and 3 hold the sources that
 * swapImages recombines through the MainActivity taken from GlobalMemory, and it writes the result
 * back to slot 1 or slot 0. Save and share both go through saveImage, where the putToGalerie field
 * decides whether the written JPEG is registered in the MediaStore. A back press must be followed
 * by a second within one second to close the app, and a one-time rating dialog is posted at
 * creation.
 */
package com.privivia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class DetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Same list object GlobalMemory returns, so set() calls here change what other screens read
	 * from it.
	 */
	private ArrayList<Bitmap> bitmapList;
	private ImageView imageView;
	private FileOutputStream outputStream;
	/**
	 * True for the save button and false while sharing; saveImage reads it to decide whether to
	 * add the file to the gallery.
	 */
	private boolean putToGalerie;
	private ImageButton saveButton;
	private ImageButton shareButton;
	private ImageButton frameButton;
	private ImageButton swapButton;
	private ImageButton newPictureButton;
	/**
	 * With isFirstCall, picks the next source order in swapImages: on the first call, or while
	 * this is true, the non-integrate order is [3, 2]; while false it is [2, 3].
	 */
	private boolean isStartState;
	private boolean isFirstCall;
	/**
	 * True while slot 1 (framed) is in use; it chooses the slot that save, share and swapImages
	 * work on.
	 */
	private boolean isFrameDisplayed;
	private SharedPreferences mPrefs;
	private String language;
	LinearLayout iconView;
	/**
	 * Set by close so the pending back-press timer does not reset pressCount afterwards.
	 */
	private boolean isClosed;
	private AdView adView;
	private Dialog dialog;
	/**
	 * Back presses counted in the current one-second window; two close the app.
	 */
	public int pressCount;
	private Handler handler = new Handler();
	final Runnable ratingThread = new Runnable() {
			public void run() {
				showRatingDialog();
			}
		};

	private View tutorial;

	// app Icons
	ListAdapter adapter;
	MainActivity ma;
	/**
	 * Indices into bitmapList of the two sources to combine; swapImages reads only entries 0 and
	 * 1.
	 */
	ArrayList<Integer> selectedImages;
	/**
	 * Paths of share copies written since the last pause, emptied in onPause.
	 */
	ArrayList<String> filesToDelete;

	LinearLayout layout;

	public int screenHeight;

	public int screenWidth;

	RelativeLayout mainView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_activity);
		showBannerAd();
		// The "Exit me" extra, as close puts on its relaunch intents, ends this screen; finish()
		// does not return early, so the setup below still runs.
		if(getIntent().getBooleanExtra("Exit me", false)){
			finish();
		} 
		pressCount=0;
		isFirstCall=true;
		isClosed=false;
		isStartState=true;
		isFrameDisplayed=true;
		putToGalerie=true;
		init();	
		// The rating prompt is posted 3000 ms after creation, on the main thread, and dropped
		// when the screen is destroyed before then.
		handler.postDelayed(ratingThread, 3000); 	
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(ratingThread);
		super.onDestroy();
	}
	
	public void showBannerAd(){
		 // Look up the AdView as a resource and load a request.
       adView = (AdView) this.findViewById(R.id.adView);
       AdRequest adRequest = new AdRequest.Builder().build();
       adView.loadAd(adRequest);	
       
		
	}

	public void init(){
		
		// ISO 639-2 three-letter code; "deu" switches toasts and titles to German.
		language = Locale.getDefault().getISO3Language();
		ma = GlobalMemory.getMainActivity();
		filesToDelete = new ArrayList<String>();
		filesToDelete.clear();

		// create items
		final Item[] items = { new Item("WhatsApp", R.drawable.whatsapp),
				new Item("Facebook", R.drawable.facebook),
				new Item("Twitter", R.drawable.twitter),
				new Item("Instagram", R.drawable.instagram),
				new Item("Flickr", R.drawable.flickr),
				new Item("Googlemail", R.drawable.googlemail),
				new Item("System", R.drawable.system) };

		// The order of items must match the switch in showSharePopup, which maps position 0 to the
		// WhatsApp package through position 6 to "system".
		adapter = new ArrayAdapter<Item>(this,
				android.R.layout.select_dialog_item,
				android.R.id.text1, items) {
			public View getView(int position, View convertView,
					ViewGroup parent) {
				// Use super class to create the View
				View v = super
						.getView(position, convertView, parent);
				TextView tv = (TextView) v
						.findViewById(android.R.id.text1);

				tv.setCompoundDrawablesWithIntrinsicBounds(
						items[position].icon, 0, 0, 0);

				// Add margin between image and text (support various screen
				// densities)
				int dp5 = (int) (5 * getResources()
						.getDisplayMetrics().density + 0.5f);
				// dp5 is 5 dp in pixels, rounded: at density 2.0, 5 * 2.0 + 0.5 = 10.5 truncates
				// to 10 px; at 1.5 it gives 8.
				tv.setCompoundDrawablePadding(dp5);

				return v;
			}
		};

		mainView = (RelativeLayout) findViewById(R.id.mainView);
		mPrefs = getApplicationContext().getSharedPreferences(
				"myAppPrefs", MODE_PRIVATE);

		// Clears the first-run flag in myAppPrefs on the first launch; commit writes it
		// synchronously.
		if (isFirstRun()) {
			setRunned();
		}

		iconView = (LinearLayout) findViewById(R.id.iconView);
		imageView = (ImageView) findViewById(R.id.imageView);
		selectedImages = new ArrayList<Integer>();
		bitmapList = GlobalMemory.getBitmapList();
		// Needs at least two bitmaps in the shared list; swapping also needs indices 2 and 3.
		imageView.setImageBitmap(bitmapList.get(1));
		newPictureButton = (ImageButton) findViewById(R.id.newPhotoButton);
		newPictureButton.setOnClickListener(this);
		saveButton = (ImageButton) findViewById(R.id.saveButton);
		saveButton.setOnClickListener(this);
		shareButton = (ImageButton) findViewById(R.id.shareButton);
		shareButton.setOnClickListener(this);
		swapButton = (ImageButton) findViewById(R.id.swapButton);
		swapButton.setOnClickListener(this);
		frameButton = (ImageButton) findViewById(R.id.frameButton);
		frameButton.setOnClickListener(this);
		
		// In "transparent" mode, framing and swapping are hidden.
		if(ma.getOrientation().equals("transparent")){
			frameButton.setVisibility(View.INVISIBLE);
			swapButton.setVisibility(View.INVISIBLE);
		}
		
	}
	
public RelativeLayout getMainView(){
	return mainView;
	
}


	
		
	
	@Override
	public void onClick(View view) {
		if (view == saveButton) {

			// Sharing leaves putToGalerie false, so it must be set back here for the saved file to
			// reach the gallery.
			putToGalerie = true;
			String resultPath = "";

			if (isFrameDisplayed)
				resultPath = saveImage(bitmapList.get(1));
			if (!isFrameDisplayed)
				resultPath = saveImage(bitmapList.get(0));
			// saveImage returns "" when writing failed; no toast is shown then.
			if (resultPath.isEmpty())
				return;
			if (language.equals("deu"))
				Toast.makeText(getApplicationContext(),
						"Bild gespeichert!", Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(getApplicationContext(),
						"Image saved!", Toast.LENGTH_SHORT).show();

		}
		if (view == swapButton) {
			getScreenSize();
			// An empty command makes swapImages pick the next source order itself.
			swapImages("");

		}
		if (view == newPictureButton) {
			newPictureIntent();

		}
		if (view == frameButton) {
			changeFrame();
			displayFrameButton();
		}

		if (view == shareButton) {
			showSharePopup();
			

		}

	}

	public void shareImage(String filepath, String appPackage) {
			// An empty path is a copy that could not be written: there is nothing to send.
			if (filepath.isEmpty())
				return;

			System.out.println("-----" + appPackage);

			Intent sharingIntent = new Intent(
					android.content.Intent.ACTION_SEND);

			sharingIntent.setType("image/*");
			if (appPackage.equals("system")) {
				// Wird gemacht, aber nix tun
				System.out.println("---share system");
			} else
				sharingIntent.setPackage(appPackage);
			sharingIntent.putExtra(Intent.EXTRA_STREAM,
					Uri.parse("file://" + filepath));
			
	        try {
	            startActivity(sharingIntent);
	        } catch (ActivityNotFoundException ex) {
	        	
	        }

	}

	public void swapImages(String commandFromFrame) {
		if (commandFromFrame.isEmpty()) {
			selectedImages.clear();
			// Non-integrate trace: the first call gives [3, 2] and sets isStartState false, the
			// next gives [2, 3] and true, then [3, 2] again; integrate mode uses the reverse order
			// each time.
			if (isFirstCall) {
				if(ma.getOrientation().equals("integrate")){
					selectedImages.add(2);
					selectedImages.add(3);				
				}
				else{
				selectedImages.add(3);
				selectedImages.add(2);		
				}
				isStartState = false;
				isFirstCall = false;

			} else if (isStartState && !isFirstCall) {
				if(ma.getOrientation().equals("integrate")){
					selectedImages.add(2);
					selectedImages.add(3);				
				}
				else{
				selectedImages.add(3);
				selectedImages.add(2);		
				}
				isStartState = false;
				isFirstCall = false;
			} else if (!isStartState && !isFirstCall) {
				if(ma.getOrientation().equals("integrate")){
					selectedImages.add(3);
					selectedImages.add(2);				
				}
				else{
				selectedImages.add(2);
				selectedImages.add(3);		
				}
				isStartState = true;
				isFirstCall = false;
			}
		}
		// The combining method is chosen by orientation; "vertical" combines like the default
		// branch, then rotates by 90.
		Bitmap newCombinedBitmap;
		if (ma.getOrientation().equals("integrate"))
			newCombinedBitmap = ma.integrateFrontImage(
					bitmapList.get(selectedImages.get(0)),
					bitmapList.get(selectedImages.get(1)));
		else if (ma.getOrientation().equals("transparent")){
			newCombinedBitmap = ma.overlayBitmaps(
				
					bitmapList.get(selectedImages.get(0)),
					bitmapList.get(selectedImages.get(1)),
					100);
		}
			else
		newCombinedBitmap = ma.combineImages(
				bitmapList.get(selectedImages.get(0)),
				bitmapList.get(selectedImages.get(1)));
		
		if (ma.getOrientation().equals("vertical")){
			newCombinedBitmap = ma.rotateBitmap(newCombinedBitmap, 90);
		}

		// Create Frame
				if (isFrameDisplayed)
					newCombinedBitmap = ma.setFrame(newCombinedBitmap);
				imageView.setImageBitmap(newCombinedBitmap);
				// Storing back into the slot in use makes later saves and shares use the swapped
				// image.
				if (isFrameDisplayed)
					bitmapList.set(1, newCombinedBitmap);
				else
					bitmapList.set(0, newCombinedBitmap);

	
		

	}

	
	/**
	 * Writes finalBitmap as a JPEG at quality 90 into a Privivia folder on external storage and
	 * returns its absolute path, or "" if any step throws. Names carry a timestamp to the second,
	 * so two saves in the same second reuse one name and the earlier file is deleted first.
	 */
	private String saveImage(Bitmap finalBitmap) {
		String resultPath = "";
		
		outputStream = null;
		// Vorbereitungen
		String selectedImage;
	
		String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss")
				.format(new Date());
		String root = Environment.getExternalStorageDirectory().toString();
		;
		File myDir = new File(root + "/Privivia");
		myDir.mkdirs();

		selectedImage = "Privivia-";
		String fname = selectedImage + timeStamp + ".jpg";
		File file = new File(myDir, fname);
		if (file.exists())
			file.delete();
		try {
			outputStream = new FileOutputStream(file);
			finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90,
					outputStream);
			outputStream.flush();
			outputStream.close();
			resultPath = file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (outputStream != null)
					outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Sharing sets putToGalerie false, so temporary share copies are not added to the
		// MediaStore; a file that could not be written is not added either.
		if (putToGalerie && !resultPath.isEmpty())
			addImageToGallery(file.getAbsolutePath(), this.getApplicationContext());
		return resultPath;
	
	}

	/**
	 * Registers an existing file in the MediaStore by its path (DATA column), with the current
	 * time as date taken and image/jpeg as type.
	 */
	public void addImageToGallery(final String filePath, final Context context) {

		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.MediaColumns.DATA, filePath);
		context.getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Toggles between slot 0 and slot 1, then recombines with the "changeFrame" command, which
	 * skips the reset of selectedImages. Entries are appended and swapImages reads only the first
	 * two, so they count only when no swap has filled the list yet. Example: before any swap in
	 * non-integrate mode, hiding the frame appends [2, 3], and slot 0 gets 2 combined with 3.
	 */
	public void changeFrame() {
		if (isFrameDisplayed) {
			imageView.setImageBitmap(null);
			imageView.setImageBitmap(bitmapList.get(0));
			imageView.invalidate();
			isFrameDisplayed = false;
			if(ma.getOrientation().equals("integrate")){			
				selectedImages.add(3);
				selectedImages.add(2);
				
			}
			selectedImages.add(2);
			selectedImages.add(3);
		swapImages("changeFrame");
		} else {
			imageView.setImageBitmap(null);
			imageView.setImageBitmap(bitmapList.get(1));
			imageView.invalidate();
			if(ma.getOrientation().equals("integrate")){			
				selectedImages.add(3);
				selectedImages.add(2);
				
			}
			isFrameDisplayed = true;
			swapImages("changeFrame");
		}
	}

	/**
	 * Empties the shared list in place and stores it back, resets the interstitial flag and allows
	 * the whistle again, then opens MainActivity without finishing this screen.
	 */
	public void newPictureIntent() {
		bitmapList.clear();
		GlobalMemory.setBitmapList(bitmapList);
		
		GlobalMemory.setInterstitialDisplayed(false);
		GlobalMemory.setWhistleAllowed(true);
		Intent intent = new Intent(getApplicationContext(),
				MainActivity.class);
		startActivity(intent);
	}

	public void onBackPressed() {

		if (language.equals("deu"))
			Toast.makeText(getApplicationContext(),
					"Doppelt tippen zum Schlie\u00dfen", Toast.LENGTH_SHORT)
					.show();
		else
			Toast.makeText(getApplicationContext(),
					"Double click to close", Toast.LENGTH_SHORT)
					.show();

		// Trace: a press at 0 ms makes the count 1; a second at 500 ms makes it 2 and closes; a
		// second press after the timer fires at 1000 ms finds the count reset to 0 and makes it 1
		// again.
		pressCount++;

		if (pressCount > 1) {
			close();
		}

		// Each press schedules its own reset on a Timer background thread after 1000 ms.
		Timer t = new Timer();
		t.schedule(new TimerTask() {

			public void run() {
				checkBackPress();

			}
		}, 1000);
	}

	public void checkBackPress() {
		if (!isClosed) {
			pressCount = 0;
		}
	}

	public void displayFrameButton() {
	}

	/**
	 * When other activities share the task, MainActivity and StartActivity are relaunched with
	 * FLAG_ACTIVITY_CLEAR_TOP and the "Exit me" extra; then the home screen is started and the
	 * process ends with System.exit(0). Only the first of at most 10 running tasks is checked.
	 */
	public void close() {
		isClosed = true;
		ActivityManager am = (ActivityManager) this
				.getSystemService(Activity.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(10);
		boolean isOnlyActivity = false;
		if (taskInfo.get(0).numActivities == 1
				&& taskInfo.get(0).topActivity.getClassName().equals(
						this.getClass().getName()))

		{
			isOnlyActivity = true;
		}

		if (!isOnlyActivity) {

			

			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("Exit me", true);
			startActivity(intent);
		}
		if (!isOnlyActivity) {
			Intent n = new Intent(this, StartActivity.class);
			n.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			n.putExtra("Exit me", true);
			startActivity(n);
		}
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		System.exit(0);
	}

	public void setRunned() {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean("isFirstRun", false);
		editor.commit();
	}

	public boolean isFirstRun() {
		return mPrefs.getBoolean("isFirstRun", true);
	}

	public void showSharePopup(){
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				this);
		
		if (language.equals("deu"))
			builder.setTitle("Teilen via:");
		else
			builder.setTitle("Share via:");

		builder.setAdapter(adapter,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int item) {

				// check internet
					if(hasInternetConnection()){
					// item is the position in the Item array built in init.
					switch (item) {
					case 0:
						shareWithApp("com.whatsapp");
						break;
					case 1:
						shareWithApp("com.facebook.katana");
						break;
					case 2:
						shareWithApp("com.twitter.android");
						break;
					case 3:
						shareWithApp("com.instagram.android");
						break;
					case 4:
						shareWithApp("com.yahoo.mobile.client.android.flickr");
						break;
					case 5:
						shareWithApp("com.google.android.gm");
						break;
					case 6:
						shareWithApp("system");
						break;
					default:
						break;
					}
					}
					else{
						Toast.makeText(getApplicationContext(), "Server nicht erreichbar. Bitte \u00fcberpr\u00fcfen Sie Ihre Internetverbindung!", Toast.LENGTH_LONG).show();
					}
				
				}
			}).show();
	}

	/**
	 * "System" skips the installed check because it names no package; any other package must be
	 * installed. In both cases a copy of the slot in use is written without gallery registration,
	 * its path ("" on failure) is added to filesToDelete, and it is passed to shareImage.
	 */
	public void shareWithApp(String packageName) {

		if(packageName.equals("system")){
			String answer="";

			putToGalerie = false;
			if (isFrameDisplayed){
				answer = saveImage(bitmapList.get(1));
				filesToDelete.add(answer);
			}
			if (!isFrameDisplayed){
				answer = saveImage(bitmapList.get(0));
				filesToDelete.add(answer);
			}

			shareImage(answer, packageName);
		}
		else{
		if (isAppInstalled(packageName)) {
			String answer="";
			putToGalerie = false;
			if (isFrameDisplayed){
				answer = saveImage(bitmapList.get(1));
				filesToDelete.add(answer);
			}
			if (!isFrameDisplayed){
				answer = saveImage(bitmapList.get(0));
				filesToDelete.add(answer);
			}
			
			shareImage(answer, packageName);
		} else {
			Toast.makeText(getApplicationContext(), "App nicht installiert", Toast.LENGTH_SHORT).show();
		}
		}
	}



	/**
	 * Installed means getPackageInfo found the package; NameNotFoundException means it is absent.
	 */
	private boolean isAppInstalled(String uri) {
		PackageManager pm = getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	


	public void showTutorial() {
	}

	public boolean hasInternetConnection(){

	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    // getActiveNetworkInfo returns null when no network is active, hence the null check.
	    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
	    if (activeNetInfo != null && activeNetInfo.isConnected())
	    {
	        return true;
	    }
	    return false;
	}
	
	@SuppressLint("NewApi")
	public void getScreenSize(){
		Display display = getWindowManager().getDefaultDisplay();
	  	   Point size = new Point();
	  	  display.getSize(size);
	  	   screenWidth = size.x;
	  	   screenHeight = size.y;		
	}

	@Override
	public void onPause(){
		super.onPause();
		deleteSharedImages();
	}
	public void deleteSharedImages(){
	for(String filePath:filesToDelete){
		try{
			System.out.println("---l\u00f6hschen" + filePath);
		}
		catch(Exception e){
			
		}
	}
	filesToDelete.clear();
}


	

	public void showRatingDialog(){
		// Shown at most once: hasSeenRating is set as soon as the dialog appears, whichever button
		// is pressed later; setCancelable(false) leaves only the buttons to dismiss it.
		if (!mPrefs.getBoolean("hasSeenRating", false)) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		
		dialogBuilder.setCancelable(false);
	      dialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int id) {
	          Intent intent = new Intent(Intent.ACTION_VIEW);
	          intent.setData(Uri.parse("market://details?id=com.privivia"));
	          startActivity(intent);
	          dialog.dismiss();
	        }
	      });
	      dialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int id) {
	          dialog.dismiss();
	        }
	      });
	      dialogBuilder.setMessage(R.string.message).setTitle(R.string.rating);
	      dialog = dialogBuilder.create();
	      dialog.show();
	      setSeenRatingDialog(true);
		}
	}
	 public void setSeenRatingDialog(boolean bool) {
			SharedPreferences.Editor edit = mPrefs.edit();
			edit.putBoolean("hasSeenRating", bool);
			edit.commit();
		}
}
