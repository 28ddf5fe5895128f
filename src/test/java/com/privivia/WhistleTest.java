/*
 * Drives WhistleService under Robolectric with a synthetic microphone, then checks
 * MainActivity.shotsTaken. Each test calls launch(), then listen() installs the tone source and
 * starts the service, and hear() waits for reads before calling idle(). The @After method destroys
 * the service. The three cases are a 2000 Hz tone, the same tone with whistling disallowed before
 * the service starts, and silence.
 */
package com.privivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.concurrent.atomic.AtomicInteger;

/** A whistle on the microphone takes the picture while GlobalMemory allows it. */
public class WhistleTest extends Phone {

	private final AtomicInteger reads = new AtomicInteger();
	private ServiceController<WhistleService> service;

	/** Feeds the microphone a 16-bit tone of the given frequency (0: silence) and starts the service. */
	private void listen(double hertz) {
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			private long sample;

			@Override
			public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
				// Steps two bytes per sample and skips an odd trailing byte, writing each 16-bit
				// value low byte first. The sample counter keeps running across reads, so the tone
				// stays continuous.
				for (int i = offset; i + 1 < offset + size; i += 2, sample++) {
					short value = (short) (12000 * Math.sin(2 * Math.PI * hertz * sample / 44100));
					buffer[i] = (byte) value;
					buffer[i + 1] = (byte) (value >> 8);
				}
				reads.incrementAndGet();
				return size;
			}
		});
		service = Robolectric.buildService(WhistleService.class).create().startCommand(0, 1);
	}

	/** Lets the service listen to a few frames and the main thread take what it posted. */
	private void hear() throws InterruptedException {
		int before = reads.get();
		// Waits at most 500 × 10 ms = 5 s for 20 more read calls, counting calls rather than
		// bytes.
		for (int i = 0; i < 500 && reads.get() < before + 20; i++) {
			Thread.sleep(10);
		}
		idle();
	}

	@After
	public void stop() {
		service.destroy();
	}

	@Test
	public void whistleTakesThePicture() throws Exception {
		launch();
		listen(2000);
		hear();
		assertTrue(MainActivity.shotsTaken >= 1);
	}

	@Test
	public void whistleTakesNoneWhileNotAllowed() throws Exception {
		launch();
		GlobalMemory.setWhistleAllowed(false);
		listen(2000);
		hear();
		assertEquals(0, MainActivity.shotsTaken);
	}

	@Test
	public void silenceTakesNone() throws Exception {
		launch();
		listen(0);
		hear();
		assertEquals(0, MainActivity.shotsTaken);
	}
}
