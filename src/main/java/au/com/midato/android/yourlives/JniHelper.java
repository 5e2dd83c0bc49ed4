/*
 * Bridges native game code and Android through JSON strings. Native code calls the static apiCall
 * with an object whose COMMAND key picks an action: storing or reading a preference, or calling
 * AppActivity for ads, dialogs, sharing or links. Read commands and SHOW_FULLSCREEN reply with
 * {"RESPONSE": value}; every other command replies with an empty string. Calls into native code go
 * the other way through invokeNativeCall and invokeNativeCallWithData. apiCall relies on the
 * static activity, set when AppActivity constructs an instance in onCreate.
 */
package au.com.midato.android.yourlives;

import android.util.Log;

import org.json.JSONObject;

public class JniHelper {

	public JniHelper(AppActivity appActivity) {
		activity = appActivity;
		
	}

	/**
	 * Static so the static apiCall can reach it; each new instance replaces it.
	 */
	static AppActivity activity;
	
	public static String apiCall(String input) {
		// Stays empty for commands without a reply, for unknown commands and on any failure.
		String response = "";
		try {
			try {
				
				// Malformed input or a missing COMMAND throws, is printed below and yields "".
				JSONObject obj = new JSONObject(input);
				String command = obj.getString("COMMAND");
				
				if (command.equals("SHARE_CUSTOM")) {
					// accepted but ignored
				} else if (command.equals("SAVE_INT")) {
					PreferenceHelper.getInstance(activity).setInt(obj.getString("KEY"), obj.getInt("VALUE"));
				} else if (command.equals("SAVE_FLOAT")) {
					// VALUE is read as text and parsed, so "1.5" stores 1.5f; unparsable text
					// throws and nothing is stored.
					PreferenceHelper.getInstance(activity).setFloat(obj.getString("KEY"), Float.parseFloat(obj.getString("VALUE")));
				} else if (command.equals("SAVE_BOOLEAN")) {
					PreferenceHelper.getInstance(activity).setBoolean(obj.getString("KEY"), obj.getBoolean("VALUE"));
				} else if (command.equals("SAVE_STRING")) {
					PreferenceHelper.getInstance(activity).setString(obj.getString("KEY"), obj.getString("VALUE"));
				} else if (command.equals("GET_INT")) {
					int value = PreferenceHelper.getInstance(activity).getInt(obj.getString("KEY"));
					JSONObject jObject = new JSONObject();
					jObject.put("RESPONSE", value);
					response = jObject.toString();
				} else if (command.equals("GET_FLOAT")) {
					float value = PreferenceHelper.getInstance(activity).getFloat(obj.getString("KEY"));
					JSONObject jObject = new JSONObject();
					
					// The float is sent as a string, so 2.5f answers {"RESPONSE":"2.5"}.
					jObject.put("RESPONSE", String.valueOf(value));
					response = jObject.toString();
				} else if (command.equals("GET_BOOLEAN")) {
					boolean value = PreferenceHelper.getInstance(activity).getBoolean(obj.getString("KEY"));
					JSONObject jObject = new JSONObject();
					jObject.put("RESPONSE", value);
					response = jObject.toString();
				} else if (command.equals("GET_STRING")) {
					String value = PreferenceHelper.getInstance(activity).getString(obj.getString("KEY"));
					JSONObject jObject = new JSONObject();
					jObject.put("RESPONSE", value);
					response = jObject.toString();
				}else if (command.equals("SHOW_FULLSCREEN")) {
					// true only means the interstitial was ready and a show was scheduled.
					boolean value = activity.showFullScreen();
					JSONObject jObject = new JSONObject();
					jObject.put("RESPONSE", value);
					response = jObject.toString();
				}else if (command.equals("CHECK_UPGRADE")) {
					// Returns "" at once; the dialog itself appears later on the UI thread.
					activity.upgradeCheck();
				}else if (command.equals("SHARE")) {
					activity.share(obj.getString("LINK"),obj.getString("TEXT"));
				}
				else if (command.equals("OPEN_URL")) {

					activity.openUrl(obj.getString("LINK"));
				}
				else if (command.equals("SHOW_RATING")) {

					activity.showRating();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Throwable e) {
		}

		return response;
	}

	/**
	 * Logs the message under the tag "debug" and passes it to native code. Exceptions are printed,
	 * the native result is dropped, and the return in finally makes the result "" in every case.
	 */
	public String invokeNativeCall(String message) {
		try {
			try {
				Log.d("debug", message);

				makeNativeCall(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			return "";
		}
	}

	/**
	 * Unlike invokeNativeCall, errors propagate and the native result is returned as is.
	 */
	public String invokeNativeCallWithData(String message, byte[] byteData) {
		return makeNativeCallWithData(message, byteData);
	}

	private native String makeNativeCall(String message);

	private native String makeNativeCallWithData(String message, byte[] data);

}
