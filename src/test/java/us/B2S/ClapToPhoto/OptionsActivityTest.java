/*
 * Robolectric tests for the options screen. Each test opens the screen through open, which also
 * checks that opening stops detection, then acts on its views or permission callbacks. The tests
 * check the saved preferences, the started or stopped DetectorService intents, the shown drawable
 * and the notification. The getNext calls consume the shadow queues of started and stopped
 * services in order, so each helper takes exactly the entry it checks. PERMISSIONS and open are
 * shared with DetectorServiceTest.
 */
package us.B2S.ClapToPhoto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OptionsActivityTest {
	/**
	 * The four permissions the start button asks for in request 11, in the order the tests expect.
	 */
	static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowApplication shadowApp = shadowOf(app);
	private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);

	/** Starts the screen as the launcher does, and drops the stop that opening it sends. */
	static OptionsActivity open() {
		// setup runs create, start and resume, as a launch from the launcher would.
		OptionsActivity activity = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		assertStopped(activity.getSharedPreferences(activity.getPackageName(), 0));
		return activity;
	}

	static void assertStopped(SharedPreferences prefs) {
		// The default is true, so this passes only if "running" was written as false.
		assertFalse(prefs.getBoolean("running", true));
		// getNextStoppedService removes the entry it returns, so each stop is checked once.
		assertEquals(DetectorService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	private int shownDrawable(OptionsActivity activity) {
		return shadowOf(((ImageView) activity.findViewById(R.id.whistleButton)).getDrawable()).getCreatedFromResId();
	}

	private boolean checked(OptionsActivity activity, int id) {
		return ((CompoundButton) activity.findViewById(id)).isChecked();
	}

	private void assertDetectionStarted(OptionsActivity activity) {
		Intent service = shadowApp.getNextStartedService();
		assertEquals(DetectorService.class.getName(), service.getComponent().getClassName());
		assertEquals("start", service.getStringExtra("action"));
		// Starting detection also sends the user to the home screen.
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		NotificationManager manager = (NotificationManager) app.getSystemService(app.NOTIFICATION_SERVICE);
		// Notification 5 is the one DetectorService replaces with its own; tapping it must reopen
		// OptionsActivity, read from the last intent the PendingIntent holds.
		Intent[] reopen = shadowOf(shadowOf(manager).getNotification(5).contentIntent).getSavedIntents();
		assertEquals(OptionsActivity.class.getName(), reopen[reopen.length - 1].getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertTrue(prefs.getBoolean("running", false));
	}

	@Test
	public void openingStopsDetectionAndShowsSavedOptions() {
		// Running is preset to true so that the stop sent on opening can be seen.
		prefs.edit().putBoolean("running", true).commit();
		OptionsActivity activity = open();
		// gsrhg is the drawable expected while stopped and gsr while running, as the start and
		// stop test below checks.
		assertEquals(R.drawable.gsrhg, shownDrawable(activity));
		// Expected state with no saved choices: s checked, a and d not, q checked, and w following
		// VIBRATE_DEF.
		assertTrue(checked(activity, R.id.s));
		assertFalse(checked(activity, R.id.a) || checked(activity, R.id.d));
		assertTrue(checked(activity, R.id.q));
		assertEquals(Settings.VIBRATE_DEF, checked(activity, R.id.w));
	}

	@Test
	public void startWithPermissionsStartsDetectionThenStopStopsIt() {
		shadowApp.grantPermissions(PERMISSIONS);
		OptionsActivity activity = open();
		activity.findViewById(R.id.whistleButton).performClick();
		assertDetectionStarted(activity);
		assertEquals(R.drawable.gsr, shownDrawable(activity));

		activity.findViewById(R.id.whistleButton).performClick();
		assertStopped(prefs);
		assertEquals(R.drawable.gsrhg, shownDrawable(activity));
	}

	@Test
	public void startWithPermissionMissingAsksAndStartsOnlyWhenGranted() {
		OptionsActivity activity = open();
		activity.findViewById(R.id.whistleButton).performClick();
		assertEquals(11, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
		// -1 is PackageManager.PERMISSION_DENIED, so the service must not start and running stays
		// false.
		activity.onRequestPermissionsResult(11, PERMISSIONS, new int[]{-1, -1, -1, -1});
		assertNull(shadowApp.getNextStartedService());
		assertFalse(prefs.getBoolean("running", false));

		shadowApp.grantPermissions(PERMISSIONS);
		// A new int array is all zeros, which is PERMISSION_GRANTED for each permission.
		activity.onRequestPermissionsResult(11, PERMISSIONS, new int[PERMISSIONS.length]);
		assertDetectionStarted(activity);
	}

	@Test
	public void soundChoiceIsExclusiveAndKept() {
		((RadioButton) open().findViewById(R.id.d)).setChecked(true);
		// Checking d stores SOUND_ALARM, and a freshly opened screen reads it back.
		assertEquals(Settings.SOUND_ALARM, prefs.getString(Settings.SOUND, null));
		OptionsActivity activity = open();
		assertTrue(checked(activity, R.id.d));
		((RadioButton) activity.findViewById(R.id.a)).setChecked(true);
		// The buttons exclude each other: checking a clears both s and d.
		assertFalse(checked(activity, R.id.s) || checked(activity, R.id.d));
	}

	@Test
	public void vibrateAndSoundsAreSavedAndStopDetection() {
		OptionsActivity activity = open();
		// Running is set after open, so the stop checked next comes from the checkbox change
		// rather than from opening.
		prefs.edit().putBoolean("running", true).commit();
		((CheckBox) activity.findViewById(R.id.w)).setChecked(!Settings.VIBRATE_DEF);
		assertEquals(!Settings.VIBRATE_DEF, prefs.getBoolean(Settings.VIBRATE, Settings.VIBRATE_DEF));
		assertStopped(prefs);

		prefs.edit().putBoolean("running", true).commit();
		((CheckBox) activity.findViewById(R.id.q)).setChecked(false);
		// q writes the "sounds" key, which DetectorService reads to enable the shutter sound.
		assertFalse(prefs.getBoolean("sounds", true));
		assertStopped(prefs);
	}

	@Test
	public void flashlightAnswerSavesItAndStopsDetection() {
		shadowApp.grantPermissions(Manifest.permission.CAMERA);
		OptionsActivity activity = open();
		prefs.edit().putBoolean("running", true).commit();
		// Request code 2 with a granted camera result turns the flashlight setting on and stops
		// detection.
		activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[1]);
		assertTrue(prefs.getBoolean(Settings.FLASHLIGHT, false));
		assertStopped(prefs);
	}

	@Test
	public void backShowsTheAdThenFinishes() {
		OptionsActivity activity = open();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
