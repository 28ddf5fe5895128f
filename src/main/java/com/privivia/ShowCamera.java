/*
 * Wraps a camera that is already open in a surface view and starts its preview once the view's
 * surface exists. The constructor registers this view as its own holder's callback. Size changes
 * and surface destruction are ignored.
 */
package com.privivia;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The "live" image: a SurfaceView that shows the preview of the camera it was given. MainActivity
 * opens and releases the camera; this view only starts its preview once the surface exists.
 */
public class ShowCamera extends SurfaceView implements SurfaceHolder.Callback {

	private final Camera camera;

	public ShowCamera(Context context, Camera camera) {
		super(context);
		this.camera = camera;
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// The display must be attached before startPreview; on IOException the preview never
			// starts and the error is only printed.
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
