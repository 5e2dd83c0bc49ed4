/*
 * Stores app settings in one private SharedPreferences file through one shared instance. Each
 * getInstance overload returns that same instance after storing its argument, so the last caller's
 * activity or context is what later calls use. The WC methods read through the context, and all
 * others through the activity. Ints, longs and doubles are saved as strings, while floats and
 * booleans use their native types. Missing keys read as "", 0, 0.0f, false or 0.0, and every write
 * uses commit, which writes before returning.
 */
package au.com.midato.android.yourlives;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

	/**
	 * Set on each getInstance(Activity) call; every method without the WC suffix reads through it.
	 */
	public Activity activity;

	/**
	 * Every method reads and writes this one file, so renaming it loses all stored values.
	 */
	private String PREFS_NAME = "SDFGDFGDGDS@#$";

	public static PreferenceHelper instance = null;

	private Context context = null;
	
	/**
	 * Passing an Activity picks this overload over the Context one, since Java chooses the most
	 * specific parameter type.
	 */
	public static PreferenceHelper getInstance(Activity _activity) {
		if (instance == null) {
			instance = new PreferenceHelper();
		}
		instance.activity = _activity;
		return instance;
	}

	public static PreferenceHelper getInstance(Context _context) {
		if (instance == null) {
			instance = new PreferenceHelper();
		}
		instance.context = _context;
		return instance;
	}

	/**
	 * Returns the shared instance without touching activity or context; the int and long helpers
	 * go through it, so they use whichever activity was last set.
	 */
	private static PreferenceHelper getInstance() {
		if (instance == null) {
			instance = new PreferenceHelper();
		}
		return instance;
	}

	public void setStringWC(String key, String value) {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString(key, value);

		editor.commit();

	}

	public String getStringWC(String key) {
		try {

			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

			// A missing key reads as "".
			return settings.getString(key, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public void setString(String key, String value) {

		SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString(key, value);

		editor.commit();

	}

	public String getString(String key) {
		try {

			SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

			return settings.getString(key, "");
		} catch (Exception e) {

		}
		// Any failure, such as activity still being null, also gives "".
		return "";
	}

	public void setInt(String key, int value) {

		// Stored as text, so 1001 becomes "1001".
		getInstance().setString(key, value + "");
	}

	public int getInt(String key) {
		String value = getInstance().getString(key);

		// An empty or missing value gives 0; text that is not an integer throws
		// NumberFormatException.
		return "".equals(value) ? 0 : Integer.parseInt(value);
	}

	public void setLong(String key, long value) {

		getInstance().setString(key, value + "");
	}

	public long getLong(String key) {
		String value = getInstance().getString(key);

		return "".equals(value) ? 0L : Long.parseLong(value);
	}

	public void setFloat(String key, float value) {

		SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putFloat(key, value);

		editor.commit();
	}

	public float getFloat(String key) {
		SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Returns 0.0f when the key is absent.
		return settings.getFloat(key, 0.0f);
	}

	public void setBoolean(String key, boolean value) {
		SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public boolean getBoolean(String key) {
		SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(key, false);
	}

	public void setDouble(String key, double value) {
		SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Stored as text, so 0.5 becomes "0.5".
		editor.putString(key, String.valueOf(value));
		editor.commit();
	}

	public double getDouble(String key) {
		SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// A missing key parses the default "0" to 0.0.
		return Double.parseDouble(settings.getString(key, "0"));
	}
}
