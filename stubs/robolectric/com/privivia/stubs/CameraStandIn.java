/*
 * Stand-in for the phone's cameras (a device) under Robolectric, registered for every run in
 * robolectric.properties. It offers two cameras, 0 facing back and 1 facing front (the system
 * property camera.count sets fewer), and refuses to open an id it lacks; each opens with flash off
 * and no colour effect, and lists the effects in camera.effects (none and mono unless it is set);
 * autoFocus answers with success
 * and takePicture hands over the bytes of the JPEG file named by the system property camera.back
 * or camera.front, both later on the main looper.
 */
package com.privivia.stubs;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {

	@RealObject
	private Camera camera;
	private int facing;

	@Implementation
	protected static Camera open(int cameraId) {
		if (cameraId < 0 || cameraId >= getNumberOfCameras()) {
			throw new RuntimeException("Fail to connect to camera service");
		}
		Camera camera = ShadowCamera.open(cameraId);
		CameraStandIn standIn = Shadow.extract(camera);
		standIn.facing = facing(cameraId);
		Camera.Parameters parameters = camera.getParameters();
		parameters.set("effect-values", System.getProperty("camera.effects",
				Camera.Parameters.EFFECT_NONE + "," + Camera.Parameters.EFFECT_MONO));
		parameters.setColorEffect(Camera.Parameters.EFFECT_NONE);
		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		return camera;
	}

	private static int facing(int cameraId) {
		return cameraId == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
	}

	@Implementation
	protected static int getNumberOfCameras() {
		return Integer.getInteger("camera.count", 2);
	}

	@Implementation
	protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
		info.facing = facing(cameraId);
	}

	@Implementation
	@Override
	protected void autoFocus(Camera.AutoFocusCallback callback) {
		// Always reports success, whereas a real camera can report that focusing failed.
		new Handler(Looper.getMainLooper()).post(() -> callback.onAutoFocus(true, camera));
	}

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		String picture = System.getProperty(facing == Camera.CameraInfo.CAMERA_FACING_BACK ? "camera.back" : "camera.front");
		byte[] data;
		try {
			// With the property unset, the JPEG callback gets an empty array, whereas a real
			// camera always delivers image data.
			data = picture == null ? new byte[0] : Files.readAllBytes(Paths.get(picture));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(data, camera));
	}
}
