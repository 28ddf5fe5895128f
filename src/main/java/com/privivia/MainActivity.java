package com.privivia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * This activity captures two shots, back camera first and then front, merges them, and hands the
 * bitmaps to other activities through GlobalMemory.
 */
public class MainActivity extends Activity implements View.OnClickListener{

	private Camera camera;																/* Contains the current Camera (Camera.open) */
	private FrameLayout preview;														/* A FrameLayout that displays the Camera preview */		
	private ShowCamera showCamera;														/* The "live" image */
	private ImageButton snapButton;														/* Button to trigger the camera */
	private ImageButton bwButton;														/* Button to enable/disable black and white mode*/
	private ImageButton switchButton;													/* Button to switch between front and back camera */
	private ImageButton flashOnButton;													/* Button to activate the flash */
	private ImageButton flashOffButton;													/* Button to deactivate the flash */
	private boolean isSwitched;															/* Boolean to indicate that the camera is switched */
	private boolean isFirstLaunch;														/* Boolean to indicate the first and second launch of MainActivity*/
	private boolean isFirstSnap;														/* Boolean to indicate that the current shot is the first shot*/	
	private boolean isBlackAndWhite;													/* Boolean to indicate the black and white mode*/		
	private boolean isFlashOn;															/* Boolean to indicate that the flashlight is on*/
	private boolean whistleAllowed;														/* Boolean to indicate that another whistle-trigger is allowed*/
	private boolean isHomeButtonPressed;												/* Boolean to indicate that the home-button is pressed */
	private boolean closeInstantly;
	private int screenWidth;															/* Width of the current screen in pixels */
	private int screenHeight;															/* Height of the current screen in pixels */ 
	private View rootView;																/* A View that represents the root layout*/
	private int cameraId;																/* Current cameraId */
	private FileOutputStream outputStream;												/* An OutputStream to save the combined Image on the disk storage*/

	private Bitmap topBitmap; 															/* A Bitmap that contains the top Image */
	private Bitmap bottomBitmap; 														/* A Bitmap that contains the bottom Image */
	private Bitmap combinedBitmap; 														/* Contains the merged Bitmap */
	private Bitmap topBitmapRotated;													/* top Image rotated (used for ingeration, transparent and combining horizontal images */
	private Bitmap bottomBitmapRotated;													/* bottom Image rotated (used for ingeration, transparent and combining horizontal images */
	private Bitmap combinedBitmapWithoutFrame;											/* The bitmap (non-portrait mode) without a frame */
	private Bitmap combinedBitmapWithFrame;												/* The bitmap (non-portrait mode) with the setFrame method */
	private ArrayList<Bitmap> bitmapList;												/* an ArrayList, which contains the result- , top- and bottom-Bitmaps */
	private Intent whistleIntent;														/* An Intent used to open the WhistleService */
	private SharedPreferences preferences;												/* SharedPreferences used to manage the seen toast */
	private InterstitialAd interstitial;												/* An Interstitial (Google AdMob) */

	/**
	 * These bitmaps are kept as fields rather than locals so that clearBitmaps() can recycle them
	 * later.
	 */
	private Bitmap bottomTransparentBitmap;												/* used in the overlayBitmap method */
	private Bitmap alphaBitmap;															/* used in the overlayBitmap method */
	private Bitmap resultB;																/* used in the overlayBitmap method */
	private Bitmap mutableBitmap;														/* used in the overlayBitmap method */
	private Bitmap result;																/* used in the rotateBitmap method */
	private Bitmap resultBitmap;														/* used in the rotateBitmap method */
	private Bitmap bitmap;																/* used in the setFrame method */	
	private Bitmap background;															/* used in the scaleToFit method */
	private Bitmap cs;																	/* used in the combineImages method */
	private Bitmap news;																/* used in the integrateFrontImage method */
	
	static int pictureNumber;
	static int shotsTaken;
	static String orientation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// finish() only schedules the close; the rest of onCreate still runs afterwards.
		if(getIntent().getBooleanExtra("Exit me", false)){
			finish();
		}
		shotsTaken = 0;
		isBlackAndWhite = false;
		isFirstLaunch = true;
		isFirstSnap = true;
		isSwitched = false;
		isHomeButtonPressed = false;
		
		/* This code should only run once.
		 *	It contains an interstitial and a listener 
		 **/
		if (!GlobalMemory.isInterstitialDisplayed()){
			interstitial = new InterstitialAd(getApplicationContext());
			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					showWhistleToast();
				}
				@Override
				public void onAdClosed(){
					showWhistleToast();
				}

			});
			interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
			interstitial.loadAd(adRequestBuilder.build());
			
			//set boolean to true, so no other interstitial is displayed
			GlobalMemory.setInterstitialDisplayed(true);
		}

		//initialize several variables
		init(); 
		
		//give the current instance to the GlobalMemory
		GlobalMemory.setMainActivity(this);

		//initialize whistle-service
		whistleIntent = new Intent(getApplicationContext(), WhistleService.class);
		GlobalMemory.setWhistleService(whistleIntent);
		getApplicationContext().startService(GlobalMemory.getWhistleService());
		showWhistleToast();
	}

	public void displayInterstitial(){
		System.out.println("---"+interstitial.isLoaded());
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}
	
	public void showWhistleToast(){
		// The preference makes the whistle hint appear once per install, however many of the
		// callers fire.
		if(!(preferences.getBoolean("hasSeenToast", false))){
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.whistle), Toast.LENGTH_LONG).show();
			setSeenToast(true);
		}
	}

	public void init(){

		preferences = getApplicationContext().getSharedPreferences("myAppPrefs", MODE_PRIVATE);

		//initialize boolean
		GlobalMemory.setWhistleAllowed(true);

		bitmapList = GlobalMemory.getBitmapList();

		Bundle extras = getIntent().getExtras();
		// Any extras at all take this path, which processes stored bitmaps instead of opening a
		// camera.
		if(extras != null){ //DetailActivity called MainActivity via onResume
			isFirstLaunch = false;
			orientation = extras.getString("orientation");
			pictureNumber = extras.getInt("picturenumber", 2);
			// A missing orientation falls back to "horizontal", so the equals() checks in
			// process() and setFrame() see a non-null value.
			if(orientation == null || orientation.isEmpty()){
				orientation = "horizontal";
			}
			process();
		}else{
			//start MainActivity normally

			GlobalMemory.getInstance();

			preview = (FrameLayout)findViewById(R.id.preview); //get the layout

			rootView = this.getWindow().getDecorView().findViewById(android.R.id.content);

			//check which camera to be used
			if(!isSwitched){ //if the user has not switched the camera
				checkWhichCamera();
			}else{ //if the user has switched the camera
				if(cameraId == getCameraId("front")){
					prepareCamera(getCameraId("back"));
				}else {
					prepareCamera(getCameraId("front"));
				}

			}

			//initialize snap-button
			snapButton = new ImageButton(this);
			snapButton.setOnClickListener(this);
			snapButton.setImageResource(R.drawable.cameratrigger);
			getScreenSize();
			snapButton.setLayoutParams(new LinearLayout.LayoutParams(200, 200));
			// The button is 200 px wide, so subtracting 100 centres it. Its top sits at 4/5 of the
			// screen height. On a 1080x1920 screen this gives x 440 and y 1536.
			snapButton.setX((preview.getX() + ( screenWidth/2) - 100.0f));
			snapButton.setY((preview.getY() + ( screenHeight) - ( screenHeight/5)));
			snapButton.setBackgroundColor(Color.TRANSPARENT);
			preview.addView(snapButton);

			//check if camera supports black-and-white, if it does, create a button and give it a click-listener
			if(camera != null && hasBlackAndWhite()){
				//initialize black and white button
				bwButton = new ImageButton(this);
				bwButton.setOnClickListener(this);
				bwButton.setImageResource(R.drawable.blackandwhite);
				bwButton.setLayoutParams(new LinearLayout.LayoutParams(200, 200));
				bwButton.setX(preview.getX());
				bwButton.setY(preview.getY());
				bwButton.setBackgroundColor(Color.TRANSPARENT);
				preview.addView(bwButton);
			}
			//check if device supports more than one camera
			if(Camera.getNumberOfCameras()>1){
				//initialize switch-button
				switchButton = new ImageButton(this);
				switchButton.setOnClickListener(this);
				switchButton.setImageResource(R.drawable.switchcamera);
				switchButton.setLayoutParams(new LinearLayout.LayoutParams(200, 200));
				switchButton.setX(preview.getX());
				// Each optional button has its own slot in the left column, 150 px below the slot
				// before it, whether or not that button is there.
				switchButton.setY(preview.getY() + 150.0f);
				switchButton.setBackgroundColor(Color.TRANSPARENT);
				preview.addView(switchButton);
			}
			//check if camera supports flash
			if(camera != null && hasFlash()){

				//initialize flashOnButton
				flashOnButton = new ImageButton(this);
				flashOnButton.setOnClickListener(this);
				flashOnButton.setImageResource(R.drawable.flashon);
				flashOnButton.setLayoutParams(new LinearLayout.LayoutParams(200, 200));

				// Only one button of the flash pair sits at the preview's left edge. The other is
				// pushed right by the preview's width, plus 1500 px for the off button, so the
				// visible one shows the action not yet taken.
				if(isFlashOn){
					flashOnButton.setX(preview.getX() + preview.getWidth());
				}else{
					flashOnButton.setX(preview.getX());
				}
				flashOnButton.setY(preview.getY() + 300.0f);
				flashOnButton.setBackgroundColor(Color.TRANSPARENT);
				preview.addView(flashOnButton);

				//initialize flashOffButton
				flashOffButton = new ImageButton(this);
				flashOffButton.setOnClickListener(this);
				flashOffButton.setImageResource(R.drawable.flashoff);
				flashOffButton.setLayoutParams(new LinearLayout.LayoutParams(200, 200));

				if(isFlashOn){
					flashOffButton.setX(preview.getX());
				}else{
					flashOffButton.setX((preview.getX() + preview.getWidth()) + 1500);
				}
				flashOffButton.setY(preview.getY() + 300.0f);
				flashOffButton.setBackgroundColor(Color.TRANSPARENT);
				preview.addView(flashOffButton);
			}

			//define layoutParams to keep a margin of 0.0f relative to the layout
			LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 0;
			params.topMargin = 0;
			preview.setLayoutParams(params);	
		}
	}

	/**
	 * Boolean method to check, if the camera is capable of black-and-white
	 */
	private boolean hasBlackAndWhite() {
		boolean hasBW = false;

		Camera.Parameters camParam = camera.getParameters();
		List<String> colorEffects = camParam.getSupportedColorEffects();

		if (colorEffects != null) {
			for (String effect : colorEffects) {
				// Only EFFECT_MONO is accepted, since that is the effect prepareCamera applies in
				// black-and-white mode.
				if(Camera.Parameters.EFFECT_MONO.equals(effect)){
					hasBW = true;
				}
			}
		}
		return hasBW;
	}

	/**
	 * Boolean method to check, if the camera supports the auto flash mode
	 */
	private boolean hasFlash() {
		boolean flash = false;

		Camera.Parameters camParam = camera.getParameters();
		List<String> flashModes = camParam.getSupportedFlashModes();
		if(flashModes != null){
			for(String mode : flashModes){
				// Only AUTO is checked, because that is the mode prepareCamera sets when flash is
				// on.
				if(Camera.Parameters.FLASH_MODE_AUTO.equals(mode)){
					flash = true;
				}
			}
		}
		return flash;
	}

	/**
	 * Method to get the cameraId
	 * @param face "front" for the front camera, anything else for the back camera
	 * @return the id of the last camera facing that way, or 0, the first camera, if there is none
	 */
	private int getCameraId(String face){
		// When several cameras face the same way, the highest index wins. The result is 0 when
		// none matches, and any face other than "front" counts as back.
		int cameraId = 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		int numberOfCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, info);
			if(face.equals("front")){
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					cameraId = i;
				}
			}else{
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					cameraId = i;
				}
			}
		}
		return cameraId;
	}


	/**
	 * Method to open and configure the camera and add its preview to the layout
	 * @param cameraId
	 */
	public void prepareCamera(int cameraId) {
		// The front camera is always opened first, only to read the first entry of its supported
		// picture sizes. When the back camera is wanted it is released and reopened, so both
		// cameras shoot at that front size and the two halves come out alike.
		loadCamera(getCameraId("front"));
		if(camera == null){
			return;
		}
		Camera.Parameters param;
		// Index 0 is whatever size the driver lists first. It is not necessarily the largest size.
		Camera.Size currentFrontResolution = camera.getParameters().getSupportedPictureSizes().get(0);
		if(cameraId == getCameraId("back")){
			camera.release();
			loadCamera(cameraId);
			this.cameraId = cameraId;
		}
		if(camera == null){
			return;
		}
		
		param = camera.getParameters();
		param.getSupportedPictureSizes();
		param.setPictureSize(currentFrontResolution.width,currentFrontResolution.height);
		
		try {
			param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(isBlackAndWhite){
			param.setColorEffect(Camera.Parameters.EFFECT_MONO);
		}
		if(isFlashOn){
			param.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
		}

		try{ 
			camera.setParameters(param);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// display the camera preview rotated by 90 degrees
		camera.setDisplayOrientation(90);

		// create camera preview
		showCamera = new ShowCamera(this, camera);

		// add the camera preview on the FrameLayout
		preview.addView(showCamera);
	}

	/**
	 * The main-method to detect the appropriate camera/cameraId
	 */
	public void checkWhichCamera(){

		int cameras = Camera.getNumberOfCameras();

		// The first shot uses the back camera. Later starts prefer the front camera when there is
		// more than one camera.
		if(isFirstSnap){ //if this is the first snap, use back camera
			prepareCamera(getCameraId("back"));
		}else{ //else if the device has more than one camera, always start with front
			if(cameras > 1){ 
				prepareCamera(getCameraId("front"));
			}else{ //if not, always start with back camera
				prepareCamera(getCameraId("back"));
			}
		}
	}

	/**
	 * If a camera is held, it is released before the new one is opened. When opening fails, camera
	 * stays null; cameraId is recorded even then and the exception is swallowed.
	 */
	public void loadCamera(int cameraId) {
		try {
			if(camera != null){
				camera.release();
				camera = null;
			}
			if(camera==null){
				camera = Camera.open(cameraId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.cameraId = cameraId;
	}

	public Camera getCamera(){
		return camera;
	}

	private Camera.PictureCallback callback = new Camera.PictureCallback() {

		// This runs once per shot. The first shot becomes bottomBitmap and the UI is rebuilt for a
		// second shot. The second shot becomes topBitmap and is merged with the first.
		public void onPictureTaken(byte[] data, Camera camera) {
			//sets the whistleAllowed-boolean to false so that this method can't get called from WhistleService
			GlobalMemory.setWhistleAllowed(false);
			// Whistle triggers are blocked while a captured frame is being handled, and re-enabled
			// only after the first shot is stored.
			shotsTaken++;
			if(shotsTaken == 1){			
				bottomBitmap = BitmapFactory.decodeByteArray(data , 0, data.length);
				// A shot taken after a switch is turned upside down to match the other camera's
				// frames.
				if(isSwitched){
					bottomBitmap = rotateBitmap(bottomBitmap,180);
				}
				isFirstSnap = false;
				isSwitched = false;

				//set boolean isFlashOn to false to be able to re-initialize elements according to the user's interaction with the flash
				isFlashOn = false;

				//set whistleAllowed to true, so that the service can call onPictureTaken
				GlobalMemory.setWhistleAllowed(true);
				removeAllViews();
				init();

				// This is set after init(), because init() goes through loadCamera, which
				// overwrites cameraId with whichever camera it opened.
				cameraId = getCameraId("front");
			}else{
				topBitmap = BitmapFactory.decodeByteArray(data , 0, data.length);
				if(isSwitched){
					topBitmap = rotateBitmap(topBitmap, 180);
				}

				stopCamera();

				combinedBitmap = combineImages(topBitmap, bottomBitmap);

				if(isFirstLaunch){

					//add images to ArrayList
					bitmapList.add(combinedBitmap);
					bitmapList.add(topBitmap);
					bitmapList.add(bottomBitmap);


					//add ArrayList to GlobalMemory
					GlobalMemory.setBitmapList(bitmapList);

					//stop service for no whistletrigger-exceptions
					getApplicationContext().stopService(GlobalMemory.getWhistleService());

					//open StartActivity
					Intent intent = new Intent(getApplicationContext(), StartActivity.class);
					startActivity(intent);
				}
			}
		}
	};

	//onClick-method which handles every button-click
	@Override
	public void onClick(View v) {
		try{
			//check what ImageButton has been clicked
			if(v==snapButton){ 
				try{
					camera.autoFocus(mAutoFocusCallback);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			if(v==bwButton){
				int oldCameraId = cameraId;
				if(!isBlackAndWhite){
					isBlackAndWhite = true;
				}else{
					isBlackAndWhite = false;
				}
				removeAllViews();
				init();
				// init() picks the camera again through checkWhichCamera, ignoring the user's
				// earlier switch. If the result differs from the camera in use before, switching
				// once more restores the user's choice.
				if(cameraId != oldCameraId){
					switchCamera();
				}
			}
			if(v==switchButton){
				switchCamera();
			}
			if(v==flashOnButton){
				int oldCameraId = cameraId;
				isFlashOn = true;
				removeAllViews();
				init();
				if(cameraId != oldCameraId){
					switchCamera();
				}
			}
			if(v==flashOffButton){
				int oldCameraId = cameraId;
				isFlashOn = false;
				removeAllViews();
				init();
				if(cameraId != oldCameraId){
					switchCamera();
				}
			}
		}catch(Exception e){
			System.out.println("Fehler");
			e.printStackTrace();
		}
	}

	/**
	 * Method that switches the camera
	 */
	public void switchCamera(){
		isSwitched = true;
		removeAllViews();
		init();
	}

	/**
	 * AutoFocusCallback to capture images with accurately focused possibility.
	 * Method "onAutoFocus" will capture the image.
	 */
	Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// The picture is taken whether or not focusing succeeded.
			camera.takePicture(null, null, callback);
		}
	};

	/**
	 * Called when the activity is paused
	 */
	@Override
	public void onPause(){
		super.onPause();
		getApplicationContext().stopService(GlobalMemory.getWhistleService());

		// onResume reads this flag to decide whether to rebuild the views and restart the
		// activity.
		isHomeButtonPressed = true;

		if(camera != null){
			stopCamera();
		}
	}


	/**
	 * Called when calling or switching back to MainActivity
	 */
	@Override
	public void onResume(){
		super.onResume();
		// Coming back after a pause, the views are rebuilt, the camera is reopened, and a fresh
		// MainActivity is launched.
		if(isHomeButtonPressed){

			removeAllViews();
			init();

			//Refresh
			Intent in = new Intent(this,MainActivity.class);
			startActivity(in);
		}
	}

	/**
	 * This method prevents the user from rotating the device
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		// Orientation is locked to portrait, because the preview is rotated a fixed 90 degrees and
		// the layout uses screen pixels.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * This method stops and releases the camera
	 */
	public void stopCamera(){
		camera.release();
	}

	/**
	 * The method getScreenSize stores the current screen's width
	 * in pixels as well as the screen's height in pixels.
	 */
	@SuppressLint("NewApi")
	public void getScreenSize() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;
	}

	/**
	 * Method to remove all views
	 */
	public void removeAllViews(){
		// Detaches everything that init() adds to the preview.
		preview.removeView(snapButton);
		preview.removeView(showCamera);
		preview.removeView(bwButton);
		preview.removeView(switchButton);
		preview.removeView(flashOnButton);
		preview.removeView(flashOffButton);
	}

	public Bitmap rotateBitmap(Bitmap bitmap, int rotate){
		result = bitmap;

		//matrix-implementation to rotate bitmap
		Matrix m = new Matrix();
		m.postRotate(rotate);

		// A rotation of 90 or 270 swaps width and height in the result.
		resultBitmap  = Bitmap.createBitmap(result, 0,0, bitmap.getWidth(), bitmap.getHeight(), m, true);

		return resultBitmap;
	}

	/**
	 * Takes the bitmap and width and height parameters - desired size is the specified width and height
	 * It returns a new copy of the bitmap that fits within the desired width and height.
	 * @param bitmap
	 * @param w
	 * @param h
	 * @return the new scaled bitmap
	 */
	public Bitmap scaleToFitBitmap(Bitmap bitmap, int w, int h){
		background = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		float originalWidth = bitmap.getWidth(), originalHeight = bitmap.getHeight();
		Canvas canvas = new Canvas(background);
		float scale, xTranslation = 0.0f, yTranslation = 0.0f;
		// The scale follows the width only. A source that is taller than the target ratio
		// overflows at top and bottom.
		scale = (float)w/originalWidth;
		yTranslation = (h - originalHeight*scale)/2.0f;
		Matrix transformation = new Matrix();
		transformation.postTranslate(xTranslation, yTranslation);
		// preScale after postTranslate gives translate times scale, so the bitmap is scaled first
		// and then shifted. For example, 800x600 into 400x400 gives scale 0.5, a drawn height of
		// 300, and a y offset of (400-300)/2 = 50.
		transformation.preScale(scale, scale);
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		canvas.drawBitmap(bitmap, transformation, paint);
		return background;
	}

	/**
	 * This method combines the top and bottom bitmap
	 * @param c the top bitmap
	 * @param s the bottom bitmap
	 * @return combined bitmap
	 */
	public Bitmap combineImages(Bitmap c, Bitmap s) {
		cs = null;

		int width, height = 0;

		// The height always comes from c, and s is drawn at x = c's width. For example, two
		// 960x1280 halves give a 1920x1280 result.
		if(c.getWidth() > s.getWidth()) {
			//top bitmap has larger width than bottom
			width = c.getWidth() + s.getWidth();
			height = c.getHeight();
		} else{
			width = c.getWidth() + s.getWidth();
			height = c.getHeight();
		}

		cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Canvas comboImage = new Canvas(cs);

		comboImage.drawBitmap(c, 0f, 0f, null);
		comboImage.drawBitmap(s, c.getWidth(), 0f, null);

		return cs;
	}

	/**
	 * This method integrates the front camera bitmap into the main bitmap
	 * @param m the main bitmap
	 * @param f the front camera bitmap
	 * @return merged bitmap
	 */
	public Bitmap integrateFrontImage(Bitmap m, Bitmap f){
		cs = null;

		//convert the front facing bitmap to smaller size
		news = scaleToFitBitmap(f, 400, 400);

		cs = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas comboImage = new Canvas(cs);
		comboImage.drawBitmap(m, 58f, 5f, null);
		comboImage.drawBitmap(news, 120f, 110f, null);
		return cs;
	}

	/**
	 * Method to save the bitmap to disk storage
	 * @param finalBitmap 
	 */
	private void saveImage(Bitmap finalBitmap) {
		// The name has minute resolution, so a second save within the same minute replaces the
		// earlier file.
		String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmm").format(new Date());
		String root = Environment.getExternalStorageDirectory().toString();
		File myDir = new File(root + "/Privivia");    
		myDir.mkdirs();
		String fname = "Privivia-"+ timeStamp + ".jpg";
		File file = new File (myDir, fname);
		if (file.exists ()){
			file.delete(); 
		}
		try {
			outputStream = new FileOutputStream(file);
			finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
			Toast.makeText(getApplicationContext(), "Bild gespeichert: " + file.getAbsolutePath(),
					Toast.LENGTH_LONG).show();
			outputStream.flush();
			outputStream.close();

		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		addImageToGallery(file.getAbsolutePath(), getApplicationContext());
	}

	public void addImageToGallery(final String filePath, final Context context) {

		ContentValues values = new ContentValues();

		values.put(Images.Media.DATE_TAKEN, System.currentTimeMillis());
		values.put(Images.Media.MIME_TYPE, "image/jpeg");
		// The image is registered by its file path through the DATA column. The gallery does not
		// scan the file itself here.
		values.put(MediaStore.MediaColumns.DATA, filePath);

		context.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
	}


	/* *
	 * Method to process bitmaps in case there are already existant bitmaps
	 * */
	public void process(){
		bitmapList = GlobalMemory.getBitmapList();
		// Indexes 1 and 2 hold top and bottom as stored by onPictureTaken. Index 0 is the earlier
		// combined image and is not read here.
		topBitmap = bitmapList.get(1);
		bottomBitmap = bitmapList.get(2);

		topBitmapRotated = null;
		bottomBitmapRotated = null;
		combinedBitmapWithoutFrame = null;
		combinedBitmapWithFrame = null;

		// An image is produced only when pictureNumber is 2 and orientation is one of the four
		// names checked below.
		if((pictureNumber == 2) && (orientation.equals("horizontal"))){
			topBitmapRotated = rotateBitmap(topBitmap,270);
			bottomBitmapRotated = rotateBitmap(bottomBitmap,90);
			combinedBitmapWithoutFrame = combineImages(topBitmapRotated, bottomBitmapRotated);
		}

		if((pictureNumber == 2) && (orientation.equals("vertical"))){
			topBitmapRotated = rotateBitmap(topBitmap,180);
			bottomBitmapRotated = bottomBitmap;
			combinedBitmapWithoutFrame = combineImages(topBitmapRotated, bottomBitmap);
			// The halves are first joined side by side, then the whole is turned 90 degrees, so
			// they end up stacked.
			combinedBitmapWithoutFrame = rotateBitmap(combinedBitmapWithoutFrame,90);
		}

		
		if((pictureNumber == 2) && (orientation.equals("integrate"))){
			topBitmapRotated = rotateBitmap(topBitmap,270);
			bottomBitmapRotated = rotateBitmap(bottomBitmap,90);
			combinedBitmapWithoutFrame = integrateFrontImage(bottomBitmapRotated, topBitmapRotated);
		}

		if((pictureNumber == 2) && (orientation.equals("transparent"))){
			topBitmapRotated = rotateBitmap(topBitmap,270);
			bottomBitmapRotated = rotateBitmap(bottomBitmap,90);
			
			combinedBitmapWithoutFrame = overlayBitmaps(bottomBitmapRotated, topBitmapRotated,100);
		}
		
		// After this step the list holds, in order: unframed result, framed result, rotated top,
		// rotated bottom.
		bitmapList.clear();
		bitmapList.add(combinedBitmapWithoutFrame);
		combinedBitmapWithFrame = setFrame(combinedBitmapWithoutFrame);
		
		bitmapList.add(combinedBitmapWithFrame);
		bitmapList.add(topBitmapRotated);
		bitmapList.add(bottomBitmapRotated);
		
		//add the updated bitmapList to the GlobalMemory
		GlobalMemory.setBitmapList(bitmapList);
		
		//reassign GlobalMemory mainactivity instance to this instance
		GlobalMemory.setMainActivity(this);
		
		try {
			//open a new and fresh instance of DetailActivity
			Intent intent = new Intent(getApplicationContext(), DetailActivity.class);
			startActivity(intent);
		} catch (Exception e) {
			System.out.println("Fehler");
			e.printStackTrace();
		}
	}

	/**
	 * Copies the image and paints a white and black border chosen by orientation. The input bitmap
	 * is not changed.
	 */
	public Bitmap setFrame(Bitmap initial){
		bitmap = Bitmap.createBitmap(initial, 0, 0, initial.getWidth(), initial.getHeight(), null, true);

		Canvas canvas = new Canvas();
		Paint paint = new Paint();
		canvas.setBitmap(bitmap);

		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(130.0f);

		// A stroke is centred on its line, so a 130 px line along an edge paints 65 px inside the
		// bitmap. The black lines at 61 and 65 trace that inner border.
		if((orientation.equals("horizontal")) && (pictureNumber == 2)){

			//create frame, reduce width to capture the bitmap
			paint.setStrokeWidth(130.0f);

			//left line
			canvas.drawLine(0.0f, 0.0f, 0, bitmap.getHeight(), paint);

			canvas.drawLine(0.0f, bitmap.getHeight(), bitmap.getWidth(), bitmap.getHeight(), paint);

			canvas.drawLine(bitmap.getWidth(), bitmap.getHeight(), bitmap.getWidth(), 0.0f, paint);

			canvas.drawLine(0.0f,  0.0f, bitmap.getWidth(), 0.0f, paint);

			//create a black line inside the frame
			paint.setStrokeWidth(8.0f);
			paint.setColor(Color.BLACK);

			//top straight
			canvas.drawLine(61.0f, 61, bitmap.getWidth()-61, 61.0f, paint);

			//bottom straight
			canvas.drawLine(61.0f, bitmap.getHeight()-65, bitmap.getWidth()-61, bitmap.getHeight()-65, paint);	

			//left straight
			canvas.drawLine(65.0f, 61, 65.0f, bitmap.getHeight()-65, paint);

			//right straight
			canvas.drawLine(bitmap.getWidth()-65, 65.0f, bitmap.getWidth()-65, bitmap.getHeight()-65, paint);

			//left mid
			canvas.drawLine((bitmap.getWidth()/2)-29, 61.0f, (bitmap.getWidth()/2)-29, bitmap.getHeight()-65, paint);

			//right mid
			canvas.drawLine((bitmap.getWidth()/2)+29, 61.0f, (bitmap.getWidth()/2)+29, bitmap.getHeight()-65, paint);

			//frame4 - top-long
			canvas.drawLine(0.0f, 4.0f, bitmap.getWidth(), 4.0f, paint);
			//frame5 - left-long
			canvas.drawLine(4.0f, 0.0f, 4.0f, bitmap.getHeight(), paint);
			//frame6 - bottom full
			canvas.drawLine(4.0f, bitmap.getHeight()-4, bitmap.getWidth(), bitmap.getHeight()-4, paint);
			//frame3
			canvas.drawLine((bitmap.getWidth())-4, bitmap.getHeight(), (bitmap.getWidth())-4, 4.0f, paint);

			//create mid line
			paint.setStrokeWidth(50.0f);
			paint.setColor(Color.WHITE);
			canvas.drawLine(bitmap.getWidth()/2, 20.0f, bitmap.getWidth()/2, bitmap.getHeight()-20, paint);
		}
		if((orientation.equals("vertical")) && (pictureNumber == 2)){
			//create frame, reduce width to capture the bitmap
			paint.setStrokeWidth(100.0f);
			//left line
			canvas.drawLine(0.0f, 0.0f, 0, bitmap.getHeight(), paint);

			//bottom line
			canvas.drawLine(0.0f, bitmap.getHeight(), bitmap.getWidth(), bitmap.getHeight(), paint);

			//right line
			canvas.drawLine(bitmap.getWidth(), bitmap.getHeight(), bitmap.getWidth(), 0.0f, paint);

			//top line
			canvas.drawLine(0.0f, 0.0f, bitmap.getWidth(), 0.0f, paint);

			paint.setStrokeWidth(8.0f);
			paint.setColor(Color.BLACK);

			//outer rim
			//frame1
			canvas.drawLine(0.0f, 4.0f, bitmap.getWidth(), 4.0f, paint);
			//frame2

			canvas.drawLine(bitmap.getWidth()-4, 4.0f, bitmap.getWidth()-4, bitmap.getHeight(), paint);
			//frame3
			canvas.drawLine(4.0f, (bitmap.getHeight())-4, (bitmap.getWidth())-4, (bitmap.getHeight())-4, paint);
			//frame4
			canvas.drawLine(4.0f, 4.0f, 4.0f, bitmap.getHeight(), paint);

			//inner rim
			canvas.drawLine(46.0f, 46.0f, bitmap.getWidth()-46, 46.0f, paint);
			canvas.drawLine(bitmap.getWidth()-50, 50.0f, bitmap.getWidth()-50, bitmap.getHeight()-50, paint);
			canvas.drawLine(46.0f, bitmap.getHeight()-50, bitmap.getWidth()-46, bitmap.getHeight()-50, paint);
			canvas.drawLine(50.0f, bitmap.getHeight()-50, 50.0f, (50.0f), paint);

			//create mid line
			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(50.0f);
			//mid line
			canvas.drawLine(40.0f, (bitmap.getHeight()/2), bitmap.getWidth()-40, (bitmap.getHeight()/2), paint);

			paint.setColor(Color.BLACK);
			paint.setStrokeWidth(8.0f);
			//inner middle 1
			canvas.drawLine(46.0f, (bitmap.getHeight()/2)-25, bitmap.getWidth()-46, (bitmap.getHeight()/2)-25, paint);
			//inner middle 2
			canvas.drawLine(46.0f, (bitmap.getHeight()/2)+25, bitmap.getWidth()-46, (bitmap.getHeight()/2)+25, paint);
		}
		if((orientation.equals("integrate")) && (pictureNumber == 2)){

			paint.setStrokeWidth(100.0f);

			//left line
			canvas.drawLine(8.0f, 0.0f, 8, bitmap.getHeight(), paint);

			//bottom line
			canvas.drawLine(0.0f, bitmap.getHeight()-4, bitmap.getWidth(), bitmap.getHeight()-4, paint);

			//right line
			canvas.drawLine(bitmap.getWidth()-4, bitmap.getHeight(), bitmap.getWidth()-4, 0.0f, paint);

			//top line
			canvas.drawLine(0.0f, 0.0f, bitmap.getWidth(), 0.0f, paint);

			paint.setStrokeWidth(8.0f);
			paint.setColor(Color.BLACK);

			//front-camera frame1
			canvas.drawLine(120.0f, 110.0f, 524.0f, 110.0f, paint);
			//front-camera frame2
			canvas.drawLine(520.0f, 110.0f, 520.0f, 514.0f, paint);
			//front-camera frame3
			canvas.drawLine(520.0f, 510, 116.0f, 510.0f, paint);
			//front-camera frame4
			canvas.drawLine(120.0f, 510.0f, 120.0f, 106.0f, paint);

			//outer rim
			//frame5
			canvas.drawLine(0.0f, 4.0f, bitmap.getWidth(), 4.0f, paint);
			//frame6
			canvas.drawLine(bitmap.getWidth()-4, 0.0f, bitmap.getWidth()-4, bitmap.getHeight(), paint);
			//frame7
			canvas.drawLine(4.0f, 4.0f, 4.0f, bitmap.getHeight(), paint);
			//frame8
			canvas.drawLine(4.0f, bitmap.getHeight()-4, bitmap.getWidth(), bitmap.getHeight()-4, paint);

			//frame1x
			canvas.drawLine(58.0f, 55, bitmap.getWidth()-51, 55.0f, paint);
			//frame2x
			canvas.drawLine(bitmap.getWidth()-55, 55.0f, bitmap.getWidth()-55, bitmap.getHeight()-51, paint);
			//frame3x
			canvas.drawLine(54.0f, bitmap.getHeight()-55, bitmap.getWidth()-55, bitmap.getHeight()-55, paint);
			//frame4x
			canvas.drawLine(58.0f, bitmap.getHeight()-55, 58.0f, 51.0f, paint);

		}
		if((orientation.equals("transparent")) && (pictureNumber == 2)){

			paint.setStrokeWidth(100.0f);

			//left line
			canvas.drawLine(8.0f, 0.0f, 8, bitmap.getHeight(), paint);

			//bottom line
			canvas.drawLine(0.0f, bitmap.getHeight()-4, bitmap.getWidth(), bitmap.getHeight()-4, paint);

			//right line
			canvas.drawLine(bitmap.getWidth()-4, bitmap.getHeight(), bitmap.getWidth()-4, 0.0f, paint);

			//top line
			canvas.drawLine(0.0f, 0.0f, bitmap.getWidth(), 0.0f, paint);

			paint.setStrokeWidth(8.0f);
			paint.setColor(Color.BLACK);

			//outer rim
			//frame5
			canvas.drawLine(0.0f, 4.0f, bitmap.getWidth(), 4.0f, paint);
			//frame6
			canvas.drawLine(bitmap.getWidth()-4, 0.0f, bitmap.getWidth()-4, bitmap.getHeight(), paint);
			//frame7
			canvas.drawLine(4.0f, 4.0f, 4.0f, bitmap.getHeight(), paint);
			//frame8
			canvas.drawLine(4.0f, bitmap.getHeight()-4, bitmap.getWidth(), bitmap.getHeight()-4, paint);

			//frame1x
			canvas.drawLine(58.0f, 55, bitmap.getWidth()-51, 55.0f, paint);
			//frame2x
			canvas.drawLine(bitmap.getWidth()-55, 55.0f, bitmap.getWidth()-55, bitmap.getHeight()-51, paint);
			//frame3x
			canvas.drawLine(54.0f, bitmap.getHeight()-55, bitmap.getWidth()-55, bitmap.getHeight()-55, paint);
			//frame4x
			canvas.drawLine(58.0f, bitmap.getHeight()-55, 58.0f, 51.0f, paint);

		}
		return bitmap;
	}

	/**
	 * Draws a translucent, resized copy of a over b. The result has b's size.
	 */
	public Bitmap overlayBitmaps(Bitmap b, Bitmap a, int alpha){
		bottomTransparentBitmap = b;
		alphaBitmap = a;
		
		resultB = null;
		resultB = Bitmap.createBitmap(bottomTransparentBitmap.getWidth(), bottomTransparentBitmap.getHeight(),Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resultB);
		
		// Alpha is applied before scaling, and the translucent top image is drawn over the opaque
		// bottom image, which sets the output size.
		alphaBitmap = setAlpha(alphaBitmap, alpha);
		alphaBitmap = scaleToFitBitmap(alphaBitmap, bottomTransparentBitmap.getWidth(), bottomTransparentBitmap.getHeight());
		
		canvas.drawBitmap(bottomTransparentBitmap, 0f, 0f, null);
		canvas.drawBitmap(alphaBitmap, 0, 0, null);
		
		return resultB;
	}

	private Bitmap setAlpha(Bitmap bitmap, int alpha) {
		
		mutableBitmap = bitmap;
		
		// Canvas needs a mutable bitmap, so an immutable input is copied. Otherwise the caller's
		// bitmap itself is modified.
		if (!bitmap.isMutable()){
			mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		
		Canvas canvas = new Canvas(mutableBitmap);
		// Only the low byte of alpha is used, so 300 acts as 44. With DST_IN every pixel keeps its
		// colour and its alpha is multiplied by alpha/255; for example, 100 leaves about 39%
		// opacity.
		int transColor = ((alpha & 0xff) << 24) ;
		canvas.drawColor(transColor, PorterDuff.Mode.DST_IN);

		return mutableBitmap;
	}

	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		MainActivity.orientation = orientation;
	}

	public boolean isWhistleAllowed() {
		return whistleAllowed;
	}

	public void setWhistleAllowed(boolean whistleAllowed) {
		this.whistleAllowed = whistleAllowed;
	}

	public Camera.AutoFocusCallback getAutoFocusCallback() {
		return mAutoFocusCallback;
	}

/**
 * Method to save a boolean to the shared preferences
 * @param seen
 */
public void setSeenToast(boolean seen) {
	SharedPreferences.Editor editor = preferences.edit();
	editor.putBoolean("hasSeenToast", seen);
	editor.commit();
}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		close();
	}

	public void close(){

		boolean isOnlyActivity = false;

		//find out the currently running task
		ActivityManager mngr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		//get a list of currently running tasks
		List<ActivityManager.RunningTaskInfo> taskList = mngr.getRunningTasks(10);

		/*
		 * is the current activity the first page of the current task
		 * and the only activity in the current task?
		 */
		if(taskList.get(0).numActivities == 1 &&
				taskList.get(0).topActivity.getClassName().equals(
						this.getClass().getName()))
		{
			isOnlyActivity = true;
		}

		//tell the other activities to exit
		if (!isOnlyActivity){
			Intent intent = new Intent(MainActivity.this, DetailActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// This extra makes the receiving activity finish itself. FLAG_ACTIVITY_CLEAR_TOP also
			// drops the activities above it.
			intent.putExtra("Exit me", true);
			startActivity(intent);
		}
		if (!isOnlyActivity){
			Intent intent = new Intent(MainActivity.this, StartActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("Exit me", true);
			startActivity(intent);
		}
		
		//stop service
		getApplicationContext().stopService(GlobalMemory.getWhistleService());

		//Go to home screen
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);

		//close and destroy the app
		System.exit(0);
	}
	
	public void clearBitmaps(){
		// All the recycle calls share one try block, so the first exception stops the remaining
		// bitmaps from being recycled.
		try{
			combinedBitmapWithoutFrame.recycle();
			combinedBitmapWithoutFrame = null;

			combinedBitmapWithFrame.recycle();
			combinedBitmapWithFrame = null;

			topBitmap.recycle();
			topBitmap = null;

			bottomBitmap.recycle();
			bottomBitmap = null;

			topBitmapRotated.recycle();
			topBitmapRotated = null;

			bottomBitmapRotated.recycle();
			bottomBitmapRotated = null;

			result.recycle();
			result = null;

			resultBitmap.recycle();
			resultBitmap = null;

			bitmap.recycle();
			bitmap = null;

			background.recycle();
			background = null;

			cs.recycle();
			cs = null;

			news.recycle();
			news = null;
			
			bottomTransparentBitmap.recycle();
			bottomTransparentBitmap = null;
			
			alphaBitmap.recycle();
			alphaBitmap = null;

			resultB.recycle();
			resultB = null;
			
			mutableBitmap.recycle();
			mutableBitmap = null;
		}catch (Exception e){
			e.printStackTrace();
		}

	}
}
