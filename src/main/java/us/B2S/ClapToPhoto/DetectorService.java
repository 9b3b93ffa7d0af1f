/*
 * Runs as a foreground service that reads the microphone on a background thread. Whenever a
 * sample's magnitude passes a fixed threshold, it opens the camera, takes one picture and saves it
 * to the public Pictures folder. onStartCommand starts the thread once, and run loops until
 * onDestroy clears the volatile flag and waits for the thread. takePhoto and onPictureTaken share
 * the camera field under the object lock, so further claps are ignored until the current picture
 * arrives.
 */
package us.B2S.ClapToPhoto;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.ToneGenerator;
import android.os.Environment;
import android.os.IBinder;
import android.os.Vibrator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Listens to the microphone on its own thread and takes a photo on each clap, a sample louder
 * than CLAP.
 */
public class DetectorService extends Service implements Runnable, Camera.PictureCallback {
	private static final int RATE = 8000;
	/**
	 * Compared with the absolute 16-bit sample, so only values above 20000 or below -20000 count:
	 * -30000 triggers, exactly 20000 does not.
	 */
	private static final int CLAP = 20000;
	private SharedPreferences prefs;
	private Thread listener;
	/**
	 * Volatile because onDestroy writes it on the main thread while run reads it on the listener
	 * thread.
	 */
	private volatile boolean listening;
	private Camera camera;

	@Override
	public IBinder onBind(Intent intent) {
		// No binding is offered; the service is driven only through start commands.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Later starts while a thread exists are ignored, so each service has at most one recorder
		// and one thread.
		if (intent != null && "start".equals(intent.getStringExtra("action")) && listener == null) {
			prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
			// Same id as the screen's notification, so this one replaces it and goes with the service.
			startForeground(5, new Notification.Builder(this)
					.setSmallIcon(R.mipmap.ic_launcher)
					.setContentTitle(getString(R.string.app_name))
					.setContentText("Detecting sounds")
					.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, OptionsActivity.class), PendingIntent.FLAG_UPDATE_CURRENT))
					.build());
			listening = true;
			listener = new Thread(this);
			listener.start();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Clearing the flag first lets run leave its loop after the current read; the join then
		// waits until the recorder is stopped and released.
		listening = false;
		if (listener != null) {
			try {
				listener.join();
			} catch (InterruptedException e) {
			}
		}
		super.onDestroy();
	}

	public void run() {
		int size = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
		// The size is in bytes and each 16-bit sample takes two: for example, 1280 bytes give 640
		// samples, 80 ms of sound at 8000 Hz.
		short[] samples = new short[size / 2];
		recorder.startRecording();
		while (listening) {
			int read = recorder.read(samples, 0, samples.length);
			for (int i = 0; i < read; i++) {
				if (Math.abs(samples[i]) > CLAP) {
					takePhoto();
					// Stopping at the first loud sample means each buffer yields at most one
					// photo.
					break;
				}
			}
		}
		recorder.stop();
		recorder.release();
	}

	// One photo at a time: a clap while the camera is busy is ignored.
	private synchronized void takePhoto() {
		if (camera != null)
			return;
		camera = Camera.open();
		Camera.Parameters parameters = camera.getParameters();
		parameters.setFlashMode(prefs.getBoolean(Settings.FLASHLIGHT, false)
				? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(parameters);
		camera.enableShutterSound(prefs.getBoolean("sounds", true));
		try {
			// The preview needs a target before it can start, and takePicture needs a running
			// preview; an unattached texture serves without any view.
			camera.setPreviewTexture(new SurfaceTexture(0));
		} catch (IOException e) {
		}
		camera.startPreview();
		camera.takePicture(null, null, this);
	}

	@Override
	public synchronized void onPictureTaken(byte[] data, Camera shot) {
		shot.release();
		// Clearing the field before saving lets the next clap open the camera again.
		camera = null;
		File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		folder.mkdirs();
		try {
			// createTempFile gives each picture a unique name starting with clap, so earlier
			// photos are not overwritten.
			FileOutputStream out = new FileOutputStream(File.createTempFile("clap", ".jpg", folder));
			out.write(data);
			out.close();
		} catch (IOException e) {
		}
		if (prefs.getBoolean(Settings.VIBRATE, Settings.VIBRATE_DEF))
			((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(300);
		// The default, call, beeps on the ring stream, alarm uses the alarm stream, and off plays
		// nothing.
		String sound = prefs.getString(Settings.SOUND, Settings.SOUND_CALL);
		if (!sound.equals(Settings.SOUND_OFF))
			new ToneGenerator(sound.equals(Settings.SOUND_ALARM) ? AudioManager.STREAM_ALARM : AudioManager.STREAM_RING,
					ToneGenerator.MAX_VOLUME).startTone(ToneGenerator.TONE_PROP_BEEP, 200);
	}
}
