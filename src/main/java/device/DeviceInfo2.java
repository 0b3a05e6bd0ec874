package device;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * Device identity and the app's shared preference store.
 */
public abstract class DeviceInfo2 {
    private static final String PREFERENCES = "DeviceInfo";

    private static boolean flag;

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static String getPreference(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static void putPreference(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static void setFlag(boolean value) {
        flag = value;
    }

    public static String getSerialNumber() {
        return SystemUtils.getDeviceSerialNumber();
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
