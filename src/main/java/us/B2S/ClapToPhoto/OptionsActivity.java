/*
 * Options screen that starts and stops the background DetectorService and saves the user's sound,
 * vibrate and sounds choices to shared preferences. onCreate resets the "running" flag to false,
 * stops the service, and then wires the whistle button, the radio buttons and the check boxes. The
 * whistle button either stops the service or, once runtime permissions are granted, calls runIt,
 * which starts the service, sends the user to the home screen, posts a notification and closes the
 * screen. The "running" preference is the shared state that decides what the whistle button does
 * and which icon refreshInfoOnOff shows, and most setting changes end with an ads() call.
 */
package us.B2S.ClapToPhoto;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

public class OptionsActivity extends Activity{
	private SharedPreferences prefs;
	/**
	 * Holds the activity itself so the anonymous listeners, where this means the listener, can
	 * pass a Context to hasPermissions.
	 */
	private Context context = this;
	private InterstitialAd mInterstitialAd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView, or Android throws an
		// AndroidRuntimeException.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.options);


		MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
		mInterstitialAd.loadAd(new AdRequest.Builder().build());
		// After each close the interstitial loads again, so a later ads() call finds it ready;
		// onBackPressed replaces this listener.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				mInterstitialAd.loadAd(new AdRequest.Builder().build());
			}
		});

		UnityMonetization.initialize(this, "YOUR_UNITY_GAME_ID", null, false);

		new FlurryAgent.Builder()
				.withLogEnabled(true)
				.withCaptureUncaughtExceptions(true)
				.build(this,"YOUR_FLURRY_API_KEY");

		prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		// Every launch clears the flag and stops the service, so the screen always opens in the
		// off state even if the service was still running; commit writes synchronously.
		prefs.edit().putBoolean("running", false).commit();
		turnOff();

		whistleButton = findViewById(R.id.whistleButton);
		whistleButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(!prefs.getBoolean("running", false)) {
					// Greater than LOLLIPOP_MR1 means API 23 or higher, where dangerous
					// permissions must be granted at run time; on older versions they are granted
					// at install, so runIt runs directly.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
						final String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO
								, Manifest.permission.CAMERA
								, Manifest.permission.READ_EXTERNAL_STORAGE
								, Manifest.permission.WRITE_EXTERNAL_STORAGE};
						if (!hasPermissions(context, permissions)) {

							// Request code 11 sends the result to the runIt branch of
							// onRequestPermissionsResult.
							requestPermissions(permissions, 11);
						} else {
							runIt();
						}
					} else {
						runIt();
					}
				}
				else{
					// In this branch the flag is true, so the toggle writes false before the
					// service is stopped.
					prefs.edit().putBoolean("running", !prefs.getBoolean("running", false)).commit();
					turnOff();
					ads();

				}
				// While a permission request is pending the flag has not changed, so the icon
				// stays in the off state.
				refreshInfoOnOff();
			}
		});

		soundOffButton = findViewById(R.id.a);
		soundCallButton = findViewById(R.id.s);
		soundAlarmButton = findViewById(R.id.d);
		soundsCheckBox = findViewById(R.id.q);
		vibrateCheckBox = findViewById(R.id.w);

		// An unset preference counts as SOUND_CALL; a stored value that matches none of the three
		// constants leaves every radio button unchecked.
		if (prefs.getString(Settings.SOUND, Settings.SOUND_CALL).equals(Settings.SOUND_OFF)) {
			soundOffButton.setChecked(true);
		}
		else if (prefs.getString(Settings.SOUND, Settings.SOUND_CALL).equals(Settings.SOUND_CALL)) {
			soundCallButton.setChecked(true);
		}
		else if (prefs.getString(Settings.SOUND, Settings.SOUND_CALL).equals(Settings.SOUND_ALARM)) {
			soundAlarmButton.setChecked(true);
		}


		// These radio buttons uncheck one another by hand, and an unchecked button's listener gets
		// isChecked false and does nothing, so the calls cannot loop. The initial state was set
		// before any listener was attached, so startup neither writes preferences nor shows ads.
		soundOffButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked) {
					soundCallButton.setChecked(false);
					soundAlarmButton.setChecked(false);

					prefs.edit().putString(Settings.SOUND, Settings.SOUND_OFF).commit();
					ads();
				}
			}
		});

		soundCallButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked) {

					soundOffButton.setChecked(false);
					soundAlarmButton.setChecked(false);
					
					prefs.edit().putString(Settings.SOUND, Settings.SOUND_CALL).commit();
					ads();
				}
			}
		});

		soundAlarmButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked) {
					soundCallButton.setChecked(false);
					soundOffButton.setChecked(false);
					prefs.edit().putString(Settings.SOUND, Settings.SOUND_ALARM).commit();

					ads();
				}

			}
		});


		if (prefs.getBoolean(Settings.VIBRATE, Settings.VIBRATE_DEF))
			vibrateCheckBox.setChecked(true);
		else
			vibrateCheckBox.setChecked(false);

		vibrateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				// A vibrate change always stops the service and clears the flag, so the user has
				// to press the whistle button again to apply the new setting.
				prefs.edit().putBoolean(Settings.VIBRATE,b).commit();
				prefs.edit().putBoolean("running", false).commit();
				turnOff();
				refreshInfoOnOff();

				ads();
			}
		});


		// "sounds" defaults to true when it has never been saved.
		if (prefs.getBoolean("sounds", true))
			soundsCheckBox.setChecked(true);
		else
			soundsCheckBox.setChecked(false);

		soundsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				prefs.edit().putBoolean("sounds",b).commit();
				prefs.edit().putBoolean("running", false).commit();
				turnOff();
				refreshInfoOnOff();

				ads();
			}
		});

		refreshInfoOnOff();
	}

	private CheckBox vibrateCheckBox;

	private CheckBox soundsCheckBox;
	private ImageView whistleButton;
	private RadioButton soundOffButton;
	private RadioButton soundCallButton;
	private RadioButton soundAlarmButton;

	/**
	 * Calling stopService when the service is not running has no effect.
	 */
	private void turnOff() {
		Intent serviceNew = new Intent(getApplicationContext(), DetectorService.class);
		stopService(serviceNew);
	}

	@SuppressLint("NewApi")
	private void createNotification() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				// The ongoing notification uses id 5, so posting it again replaces the earlier one
				// instead of adding another.
				Notification.Builder builder = new Notification.Builder(this)
						.setSmallIcon(R.mipmap.ic_launcher)

						.setContentTitle(getString(R.string.app_name)).setOngoing(true)
						.setAutoCancel(true)
						.setContentText("Detecting sounds");
				Intent notificationIntent = new Intent(this, OptionsActivity.class);
				TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
				stackBuilder.addNextIntent(notificationIntent);
				// FLAG_UPDATE_CURRENT makes a repeated post reuse the existing PendingIntent and
				// update its extras; tapping the notification reopens this screen.
				PendingIntent contentIntent = stackBuilder.getPendingIntent(0,
						PendingIntent.FLAG_UPDATE_CURRENT);
				builder.setContentIntent(contentIntent);
				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				notificationManager.notify(5, builder.build());
			} catch (NoSuchMethodError e) {

			}
		}

	}


	private void refreshInfoOnOff() {

		if (prefs.getBoolean("running", false)) {
				// gsr marks the running state and gsrhg the stopped state.
				whistleButton.setImageResource(R.drawable.gsr);

			

		} else {
				whistleButton.setImageResource(R.drawable.gsrhg);

			
		}

	}

	private void ads() {
		// Ads are shown only after a fixed point in time
		if (System.currentTimeMillis() > 1552892400000L) {

			// The loaded interstitial takes priority; the "video" placement is shown only if it is
			// ready and its type is SHOW_AD, and otherwise nothing is shown.
			if (mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
			} else if (UnityMonetization.isReady("video")) {
				final PlacementContent placementContent = UnityMonetization.getPlacementContent("video");
				if (placementContent.getType().equalsIgnoreCase("SHOW_AD")) {
					((ShowAdPlacementContent) placementContent).show(this, null);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (System.currentTimeMillis() > 1552892400000L) {
			if (mInterstitialAd.isLoaded()) {
				// Replacing the listener makes closing the ad finish the screen, which takes the
				// place of the normal back action.
				mInterstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						super.onAdClosed();
						OptionsActivity.this.finish();
					}
				});
				mInterstitialAd.show();
			} else {
				super.onBackPressed();
			}
		}
	}


	public static boolean hasPermissions(Context context, String... permissions) {
		// Returns true below API 23 or when context or permissions is null. It stops at the first
		// permission that is not granted, so a denied CAMERA gives false no matter what the others
		// are.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
			for (String permission : permissions) {
				if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 2)  {
			// hasPermissions is checked again instead of each grantResults entry, so every
			// requested permission must be granted; an empty array means the request was
			// cancelled.
			if(grantResults.length > 0 && hasPermissions(context, permissions)){
				// Code 2 saves the flashlight setting as on and then offers an ad.
				updateFlashlight(true);
				ads();
			}
			else
				ads();
		} else 	if (requestCode == 11)  {
			if(grantResults.length > 0 && hasPermissions(context, permissions)){
				runIt();

			}
			else{
				ads();
			}
		} else {
			ads();
		}
	}

	/**
	 * Like the check boxes, this saves the value and then forces the service off and the flag
	 * false.
	 */
	private void updateFlashlight(boolean on) {
		prefs.edit().putBoolean(Settings.FLASHLIGHT,on).commit();
		prefs.edit().putBoolean("running", false).commit();
		turnOff();
		refreshInfoOnOff();
	}

	public void runIt(){
		// From the whistle path the flag is false, so this sets it to true.
		prefs.edit().putBoolean("running", !prefs.getBoolean("running", false)).commit();

		Intent serviceNew = new Intent(getApplicationContext(), DetectorService.class);
		serviceNew.putExtra("action", "start");
		// On API 26 and above, startForegroundService is needed to start a service from the
		// foreground app, and Android then expects the service to call startForeground soon after.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForegroundService(serviceNew);
		} else {
			startService(serviceNew);
		}
		// Opens the launcher in a new task so detection goes on with this screen closed; finish
		// comes last, after the notification is posted.
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMain);
		createNotification();
		finish();
	}


}
