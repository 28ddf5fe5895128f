/*
 * Drives MainActivity through Phone's launch, button and click helpers. It checks the camera id
 * ShadowCamera saw opened last, the preview's buttons, the one-time whistle hint and
 * WhistleService's start and stop. The camera.count and camera.effects properties set here change
 * the phone for one test, and Phone clears them before each test.
 */
package com.privivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.ViewGroup;
import android.widget.ImageButton;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/** The camera screen, its options, pause and resume. */
public class CameraScreenTest extends Phone {

	@Test
	public void launcherOpensBackCameraWithButtonsHintAndWhistleService() {
		MainActivity main = launch().get();

		// The launcher start opens camera 0; only the switch button leads to id 1.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertFalse(shadowOf(main.getCamera()).isReleased());
		for (int drawable : new int[] {R.drawable.cameratrigger, R.drawable.blackandwhite,
				R.drawable.switchcamera, R.drawable.flashon, R.drawable.flashoff}) {
			assertNotNull(button(main, drawable));
		}
		assertEquals(app.getString(R.string.whistle), ShadowToast.getTextOfLatestToast());
		// Exactly one toast, the whistle hint, comes with the launch.
		assertEquals(1, ShadowToast.shownToastCount());
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(WhistleService.class.getName(), service.getComponent().getClassName());

		// With the interstitial flag reset, the second launch must still add no toast, so the
		// count stays at 1.
		GlobalMemory.setInterstitialDisplayed(false);
		launch();
		assertEquals("the hint shows once per install", 1, ShadowToast.shownToastCount());
	}

	@Test
	public void blackAndWhiteAndFlashKeepTheUsersCamera() {
		MainActivity main = launch().get();
		click(main, R.drawable.switchcamera);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());

		// Each option rebuilds on the camera last chosen, so the id stays 1 after every click
		// below.
		click(main, R.drawable.blackandwhite);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(Camera.Parameters.EFFECT_MONO, main.getCamera().getParameters().getColorEffect());

		click(main, R.drawable.flashon);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(Camera.Parameters.FLASH_MODE_AUTO, main.getCamera().getParameters().getFlashMode());

		click(main, R.drawable.flashoff);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, main.getCamera().getParameters().getFlashMode());

		click(main, R.drawable.blackandwhite);
		assertEquals(Camera.Parameters.EFFECT_NONE, main.getCamera().getParameters().getColorEffect());
		ViewGroup preview = main.findViewById(R.id.preview);
		// Counting ImageButton children after four option clicks catches buttons that a rebuild
		// adds twice; five is one per drawable checked at launch.
		int buttons = 0;
		for (int i = 0; i < preview.getChildCount(); i++) {
			buttons += preview.getChildAt(i) instanceof ImageButton ? 1 : 0;
		}
		assertEquals("the rebuilt screen holds each button once", 5, buttons);
	}

	@Test
	public void phonesWithFewerCamerasOrEffectsStillOpenTheScreen() {
		// Effects limited to none drop the black-and-white button, and the switch button moves up
		// to y 150.
		System.setProperty("camera.effects", Camera.Parameters.EFFECT_NONE);
		MainActivity main = launch().get();
		assertNull(button(main, R.drawable.blackandwhite));
		assertEquals(150f, button(main, R.drawable.switchcamera).getY(), 0);

		// One camera drops the switch button too, moving flash-on to y 300; two snaps still make
		// the three-bitmap list.
		System.setProperty("camera.count", "1");
		main = launch().get();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertNull(button(main, R.drawable.switchcamera));
		assertEquals(300f, button(main, R.drawable.flashon).getY(), 0);
		click(main, R.drawable.cameratrigger);
		click(main, R.drawable.cameratrigger);
		assertEquals(3, GlobalMemory.getBitmapList().size());

		// With no camera, getCamera is null and the snap button must not count a shot.
		System.setProperty("camera.count", "0");
		main = launch().get();
		assertNull(main.getCamera());
		click(main, R.drawable.cameratrigger);
		assertEquals(0, MainActivity.shotsTaken);
	}

	@Test
	public void pauseReleasesCameraAndResumeOpensAFreshScreen() {
		ActivityController<MainActivity> controller = launch();
		MainActivity main = controller.get();
		shadowOf(app).getNextStartedService();
		// The camera is kept before pausing, since resume replaces it.
		Camera camera = main.getCamera();

		controller.pause();
		assertTrue(shadowOf(camera).isReleased());
		assertEquals(WhistleService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// Resume opens a new camera and also asks for a fresh MainActivity with no extras.
		controller.resume();
		assertFalse(shadowOf(main.getCamera()).isReleased());
		Intent fresh = shadowOf(main).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), fresh.getComponent().getClassName());
		assertNull(fresh.getExtras());
	}
}
