/*
 * Reads 16-bit mono microphone audio at 44.1 kHz on its own thread in 2048-byte frames and asks
 * WhistleApi about each full frame. On a whistle it posts to the main thread, which checks and
 * clears GlobalMemory's whistle flag before asking MainActivity's camera to autofocus with that
 * activity's callback. onStartCommand starts the thread at most once. onDestroy only clears the
 * volatile listening flag; the thread then stops and releases the recorder itself.
 */
package com.privivia;

import android.app.Service;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.musicg.api.WhistleApi;
import com.musicg.wave.WaveHeader;

/**
 * Listens on the microphone while it runs. When a whistle is heard and GlobalMemory allows it, the
 * picture is taken the way MainActivity's snap button takes it.
 */
public class WhistleService extends Service implements OnSignalsDetectedListener {

	private static final int SAMPLE_RATE = 44100;
	private static final int FRAME_BYTES = 2048;	/* 1024 16-bit samples: WhistleApi wants a power of 2 */

	private Thread listener;
	private volatile boolean listening;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The null check makes repeated start commands reuse the running listener instead of
		// opening a second recorder.
		if (listener == null) {
			listening = true;
			listener = new Thread(this::listen, "WhistleService");
			listener.start();
		}
		return START_STICKY;
	}

	private void listen() {
		WaveHeader header = new WaveHeader();
		header.setChannels(1);
		header.setBitsPerSample(16);
		header.setSampleRate(SAMPLE_RATE);
		WhistleApi whistleApi = new WhistleApi(header);

		// The buffer holds at least one frame even if the platform minimum is smaller; a larger
		// minimum is used as it is.
		int bufferSize = Math.max(FRAME_BYTES, AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
		AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		recorder.startRecording();
		byte[] frame = new byte[FRAME_BYTES];
		while (listening) {
			// A read shorter than a frame, or a negative error code, skips WhistleApi for that
			// pass, so only whole frames are analysed.
			if (recorder.read(frame, 0, FRAME_BYTES) == FRAME_BYTES && whistleApi.isWhistle(frame)) {
				onWhistleDetected();
			}
		}
		recorder.stop();
		recorder.release();
	}

	@Override
	public void onWhistleDetected() {
		// The flag and the camera are touched only on the main thread; the listener thread just
		// posts.
		new Handler(Looper.getMainLooper()).post(() -> {
			if (GlobalMemory.isWhistleAllowed()) {
				// one whistle, one picture: onPictureTaken allows the next one
				GlobalMemory.setWhistleAllowed(false);
				MainActivity mainActivity = GlobalMemory.getMainActivity();
				try {
					// A null activity or camera, or a failing autoFocus, ends in a caught
					// exception that is printed; by then the flag is already false.
					mainActivity.getCamera().autoFocus(mainActivity.getAutoFocusCallback());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		listening = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
