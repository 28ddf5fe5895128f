/*
 * Base for the Robolectric tests. Before each test it resets GlobalMemory's list and interstitial
 * flag, clears the camera count and effects properties, and stores the paths of two freshly drawn
 * JPEGs in camera.back and camera.front; after each test it restores the US locale. Its helpers
 * follow the app's path from the launcher intent through snapping, the layout choice and composing
 * to the detail screen. Each step builds the activity the previous one requested and idles the
 * main looper so posted work runs before the next check.
 */
package com.privivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageButton;

import org.junit.After;
import org.junit.Before;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.util.Locale;

/**
 * Does the phone's part for the tests: two camera pictures (640x480, back red over green, front
 * blue over yellow), the launcher's start and the start of each screen that the app asks for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Phone {

	static final int RED = Color.RED, GREEN = Color.GREEN, BLUE = Color.BLUE, YELLOW = Color.YELLOW;

	/**
	 * Set again before each test, so every helper and test method can use it.
	 */
	Application app;

	@Before
	public void pictures() throws Exception {
		app = RuntimeEnvironment.getApplication();
		GlobalMemory.setInterstitialDisplayed(false);
		// GlobalMemory is reached through static calls, so each test resets it to no bitmap list
		// and the interstitial flag false.
		GlobalMemory.setBitmapList(null);
		// Tests that narrow the camera count or effects set these; clearing them restores the
		// default phone.
		System.clearProperty("camera.count");
		System.clearProperty("camera.effects");
		System.setProperty("camera.back", picture("back", RED, GREEN));
		System.setProperty("camera.front", picture("front", BLUE, YELLOW));
	}

	@After
	public void locale() {
		Locale.setDefault(Locale.US);
	}

	private String picture(String name, int upper, int lower) throws Exception {
		Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		// Through the clip, rows 0 to 239 get the upper colour and rows 240 to 479 keep the lower
		// one; for example, back is red over green.
		picture.eraseColor(lower);
		Canvas canvas = new Canvas(picture);
		canvas.clipRect(0, 0, 640, 240);
		canvas.drawColor(upper);
		File file = File.createTempFile(name, ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Even at quality 100, JPEG shifts colours slightly, which assertColor's tolerance
			// allows for.
			picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		return file.getPath();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	ActivityController<MainActivity> launch() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Fails early if the manifest's launcher is not MainActivity.
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
		// Idling runs what the screen posted during setup before the test looks at it.
		idle();
		return controller;
	}

	/** The preview's newest button that shows the drawable. */
	static ImageButton button(MainActivity main, int drawable) {
		ViewGroup preview = main.findViewById(R.id.preview);
		// Walks from the last child back, so after a rebuild the newest matching button wins; the
		// match is on the resource id the drawable was created from, and null means none matched.
		for (int i = preview.getChildCount() - 1; i >= 0; i--) {
			if (preview.getChildAt(i) instanceof ImageButton button
					&& shadowOf(button.getDrawable()).getCreatedFromResId() == drawable) {
				return button;
			}
		}
		return null;
	}

	static void click(MainActivity main, int drawable) {
		// Throws NullPointerException when no button shows the drawable, failing the test there.
		button(main, drawable).performClick();
		idle();
	}

	/** Starts the activity that from asked for last, as the phone would. */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		// Null when nothing was started, which then fails on getComponent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The same intent is used, so its extras reach the new activity.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		idle();
		return controller;
	}

	/** Takes the pair on a fresh camera screen and opens the layout choice. */
	StartActivity pair() {
		MainActivity main = launch().get();
		click(main, R.drawable.cameratrigger);
		click(main, R.drawable.cameratrigger);
		return next(main, StartActivity.class).get();
	}

	/** Takes the pair, picks the layout with the mode's button and opens the detail screen. */
	ActivityController<DetailActivity> detail(int modeButton) {
		StartActivity start = pair();
		// The mode click asks for MainActivity to compose, and that screen in turn asks for
		// DetailActivity.
		start.findViewById(modeButton).performClick();
		MainActivity composing = next(start, MainActivity.class).get();
		return next(composing, DetailActivity.class);
	}

	/** Runs close, stopping its System.exit(0) where surefire's JVM would end. */
	static void closeStoppingExit(ThrowingRunnable close) {
		SecurityManager before = System.getSecurityManager();
		// checkPermission allows everything, so only exits are refused, and checkExit's message
		// carries the status.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// close must throw with exactly exit 0; another status, or no exit, fails.
			assertEquals("exit 0", assertThrows(SecurityException.class, close).getMessage());
		} finally {
			// Restored even when the assertion fails, so later code can exit normally.
			System.setSecurityManager(before);
		}
	}

	static void assertColor(int expected, int actual) {
		// Red, green and blue may each differ by at most 39, and alpha is ignored; for example,
		// expected 0xff009b64 against actual 0xff0a9060 differs by 10, 11 and 4 and passes.
		assertTrue(Integer.toHexString(actual) + " should be " + Integer.toHexString(expected),
				Math.abs(Color.red(expected) - Color.red(actual)) < 40
						&& Math.abs(Color.green(expected) - Color.green(actual)) < 40
						&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
	}
}
