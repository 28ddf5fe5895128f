/*
 * Takes Phone's two test pictures through snapping, the StartActivity layout choice and composing.
 * It reads pixels of GlobalMemory's bitmap list to tell which picture landed where. Two snaps
 * leave three bitmaps: both shots in a row, then each alone. Picking a layout leaves four. Colours
 * go through assertColor's tolerance because the pictures pass through JPEG.
 */
package com.privivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;

import java.util.List;
import java.util.Locale;

/** The pair, the layout choice and the way back from it. */
public class CaptureAndLayoutTest extends Phone {

	@Test
	public void snapTwiceTakesBackThenFrontAndOpensTheLayoutChoice() {
		MainActivity main = launch().get();
		shadowOf(app).getNextStartedService();
		click(main, R.drawable.cameratrigger);
		assertEquals(1, MainActivity.shotsTaken);
		assertEquals("rebuilt on the front camera", 1, ShadowCamera.getLastOpenedCameraId());

		click(main, R.drawable.cameratrigger);
		List<Bitmap> list = GlobalMemory.getBitmapList();
		// The first bitmap is 1280 wide, two 640-wide shots in a row. At x 100 the front shot
		// shows its upper blue. x 740 is 640 plus 100, the same spot in the back shot, which shows
		// red.
		assertEquals(3, list.size());
		assertEquals(1280, list.get(0).getWidth());
		assertColor(BLUE, list.get(0).getPixel(100, 100));
		assertColor(RED, list.get(0).getPixel(740, 100));
		// The second and third bitmaps are the front and back shots alone.
		assertColor(BLUE, list.get(1).getPixel(100, 100));
		assertColor(RED, list.get(2).getPixel(100, 100));
		// After the second shot the camera is released, the whistle service stopped and the layout
		// choice requested.
		assertTrue(shadowOf(main.getCamera()).isReleased());
		assertEquals(WhistleService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(StartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// getInstance must not reset the list.
		GlobalMemory.getInstance();
		assertEquals("getInstance keeps the pair", 3, GlobalMemory.getBitmapList().size());
	}

	@Test
	public void pictureAfterSwitchIsTurnedUpsideDown() {
		MainActivity main = launch().get();
		click(main, R.drawable.switchcamera);
		click(main, R.drawable.cameratrigger);
		click(main, R.drawable.cameratrigger);
		// After the switch, the first shot comes from the front camera, blue over yellow; yellow
		// at row 100 means that shot was turned upside down.
		assertColor(YELLOW, GlobalMemory.getBitmapList().get(2).getPixel(100, 100));
	}

	@Test
	public void labelsFollowTheLocale() {
		StartActivity english = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals("Vertical alignment", ((TextView) english.findViewById(R.id.frontbackVerticalTextView)).getText());
		// Phone's @After method puts the locale back to US, so the German default does not reach
		// other tests.
		Locale.setDefault(Locale.GERMANY);
		StartActivity german = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals("Vertikale Ausrichtung", ((TextView) german.findViewById(R.id.frontbackVerticalTextView)).getText());
	}

	@Test
	public void eachOfAModesFourViewsStartsTheCameraInThatMode() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		int[][] views = {
				{R.id.portraitButton, R.id.portraitTextView, R.id.firstColumnFirstRowView, R.id.firstColumnSecondRowView},
				{R.id.frontbackVerticalButton, R.id.frontbackVerticalTextView, R.id.secondColumnFirstRowView, R.id.secondColumnSecondRowView},
				{R.id.frontbackHorizontalButton, R.id.frontbackHorizontalTextView, R.id.thirdColumnFirstRowView, R.id.thirdColumnSecondRowView},
				{R.id.transparentButton, R.id.transparentTextView, R.id.fourthColumnFirstRowView, R.id.fourthColumnSecondRowView}};
		String[] modes = {"integrate", "vertical", "horizontal", "transparent"};
		// Each of a mode's four views, its button, label and two column views, must start the
		// camera with that mode's orientation and a picture number of 2.
		for (int mode = 0; mode < 4; mode++) {
			for (int view : views[mode]) {
				start.findViewById(view).performClick();
				Intent camera = shadowOf(start).getNextStartedActivity();
				assertEquals(MainActivity.class.getName(), camera.getComponent().getClassName());
				assertEquals(modes[mode], camera.getStringExtra("orientation"));
				// getIntExtra falls back to 0 here, so a missing extra fails the check.
				assertEquals(2, camera.getIntExtra("picturenumber", 0));
				// Nothing further was started, so one click starts exactly one activity.
				assertNull(shadowOf(start).getNextStartedActivity());
			}
		}
	}

	/** Composes the pair in the mode; returns [unframed, framed, top rotated, bottom rotated]. */
	private List<Bitmap> compose(int modeButton, int width, int height) {
		// Goes through Phone's detail helper, so the detail screen is already open when the list
		// is read.
		detail(modeButton);
		List<Bitmap> list = GlobalMemory.getBitmapList();
		assertEquals(4, list.size());
		assertEquals(width, list.get(0).getWidth());
		assertEquals(height, list.get(0).getHeight());
		// A white pixel at x 30 in the framed copy is the frame; each caller checks the unframed
		// copy.
		assertColor(0xffffffff, list.get(1).getPixel(30, 320));
		return list;
	}

	@Test
	public void horizontalPutsTheTurnedHalvesSideBySide() {
		// Two turned 480x640 halves side by side make 960x640. x 120 in the left half shows front
		// blue, and x 840 is 480 plus 360 in the right half, showing back red.
		List<Bitmap> list = compose(R.id.frontbackHorizontalButton, 960, 640);
		assertColor(BLUE, list.get(0).getPixel(120, 320));
		assertColor(RED, list.get(0).getPixel(840, 320));
	}

	@Test
	public void verticalStacksTheHalves() {
		// The turned halves stacked make 480x1280. y 960 is 640 plus 320, the same spot in the
		// lower half, showing back red while the upper half shows front yellow.
		List<Bitmap> list = compose(R.id.frontbackVerticalButton, 480, 1280);
		assertColor(YELLOW, list.get(0).getPixel(360, 320));
		assertColor(RED, list.get(0).getPixel(360, 960));
	}

	@Test
	public void integrateScalesTheFrontPictureIntoTheBox() {
		// Integrate keeps one 480x640 picture: front blue and yellow at y 300, back red at y 580.
		List<Bitmap> list = compose(R.id.portraitButton, 480, 640);
		assertColor(BLUE, list.get(0).getPixel(200, 300));
		assertColor(YELLOW, list.get(0).getPixel(400, 300));
		assertColor(RED, list.get(0).getPixel(300, 580));
	}

	@Test
	public void transparentLaysTheTopPictureTranslucentOverTheBottom() {
		// Blending 100/255 blue over green gives red 0, green 255 times 155/255 = 155 (0x9b) and
		// blue 100 (0x64), hence 0xff009b64.
		List<Bitmap> list = compose(R.id.transparentButton, 480, 640);
		// green below, blue at 100/255 above
		assertColor(0xff009b64, list.get(0).getPixel(120, 320));
	}

	@Test
	public void backOnTheLayoutChoiceDropsThePairAndOpensAFreshCamera() {
		StartActivity start = pair();
		// Back here throws the pair away and starts a camera screen with no extras.
		start.onBackPressed();
		assertTrue(GlobalMemory.getBitmapList().isEmpty());
		Intent camera = shadowOf(start).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), camera.getComponent().getClassName());
		assertNull(camera.getExtras());
	}
}
