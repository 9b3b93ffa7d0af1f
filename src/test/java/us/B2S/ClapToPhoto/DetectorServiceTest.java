/*
 * Exercises DetectorService under Robolectric with a scripted microphone. listen grants
 * permissions, starts detection from the options screen, runs the service from the intent that
 * screen sent and destroys it after five reads. photos and vibrated then read back the effects.
 * The tests cover a loud sample with default feedback, a loud sample with feedback turned off, and
 * a sample right at the threshold.
 */
package us.B2S.ClapToPhoto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DetectorServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Atomic because the service's listener thread increments it while the test thread polls it.
	 */
	private final AtomicInteger reads = new AtomicInteger();
	private final File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

	/** Starts detection from the screen, feeds one sample among silence, stops after 5 reads. */
	private void listen(final short sample) throws InterruptedException {
		shadowOf(app).grantPermissions(OptionsActivityTest.PERMISSIONS);
		OptionsActivityTest.open().findViewById(R.id.whistleButton).performClick();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				java.util.Arrays.fill(buffer, offset, offset + size, (short) 0);
				// Only the first read carries the sample, in the middle of the buffer; later reads
				// are silence, so at most one photo is expected.
				if (reads.getAndIncrement() == 0)
					buffer[offset + size / 2] = sample;
				return size;
			}
		});
		ServiceController<DetectorService> service = Robolectric.buildService(DetectorService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// A second start command checks that a running service does not start another listener.
		service.startCommand(0, 2);
		// Waits up to 500 × 10 ms, five seconds, for the fifth read before stopping.
		for (int i = 0; i < 500 && reads.get() < 5; i++)
			Thread.sleep(10);
		service.destroy();
	}

	private int photos() {
		String[] files = pictures.list();
		// list gives null when the folder does not exist, which counts as no photos.
		return files == null ? 0 : files.length;
	}

	private boolean vibrated() {
		return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
	}

	@Test
	public void clapTakesPhotoWithDefaultFeedback() throws InterruptedException {
		listen((short) -30000);
		assertEquals(1, photos());
		assertTrue(vibrated());
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
	}

	@Test
	public void clapFeedbackFollowsSettings() throws InterruptedException {
		app.getSharedPreferences(app.getPackageName(), 0).edit()
				.putBoolean(Settings.VIBRATE, false).putString(Settings.SOUND, Settings.SOUND_OFF).commit();
		listen(Short.MAX_VALUE);
		assertEquals(1, photos());
		assertFalse(vibrated());
		assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
	}

	@Test
	public void quietTakesNoneAndStopEndsListening() throws InterruptedException {
		listen((short) 20000);
		int stoppedAt = reads.get();
		assertTrue(stoppedAt >= 5);
		Thread.sleep(50);
		// An unchanged count 50 ms after destroy shows the listening thread has ended.
		assertEquals(stoppedAt, reads.get());
		assertEquals(0, photos());
		assertFalse(vibrated());
	}
}
