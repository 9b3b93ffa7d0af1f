package us.B2S.ClapToPhoto;

/**
 * Names and values of the settings kept in the app's SharedPreferences.
 */
public class Settings {
	public static final String SOUND = "sound";
	public static final String SOUND_OFF = "off";
	public static final String SOUND_CALL = "call";
	public static final String SOUND_ALARM = "alarm";
	public static final String VIBRATE = "vibrate";
	public static final boolean VIBRATE_DEF = true;
	public static final String FLASHLIGHT = "flashlight";
}
