/*
 * Keeps process-wide key/value settings in a static map and mirrors each real change to a settings
 * service by broadcast. putValue is the only write path: it rejects a fixed set of keys and
 * reports whether the map changed, and setKeyValue broadcasts only when it did. getValue and
 * dumpValues read the same map, so a rejected key always reads back as the caller's default.
 */
package app.device;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public abstract class SettingsStore {
    public static boolean dirty = false;

    private static final Map<String, String> values = new HashMap<>();

    public static boolean enabled = true;

    /**
     * Returns false for the seven listed identity and host keys, which are therefore never stored
     * or read back; a null key throws from key.equals.
     */
    private static boolean isPersistedKey(final String key) {
        if (key.equals("GUID") || key.equals("DeviceGUID") || key.equals("HOSTNAME_PRIMARY") || key.equals(
                "HOSTNAME_SECONDARY")
                || key.equals("LAUNCHER_TYPE") || key.equals("HOME_TV_APP") || key.equals("packageName")) {
            return false;
        }

        return true;
    }

    public static String getValue(String key, final String defValue) {
        String value = defValue;
        if (isPersistedKey(key) && values.containsKey(key)) {
            value = values.get(key);
        }
        return value;
    }

    public static String dumpValues() {
        String result = "";
        int numValues = values.keySet().size();
        if (numValues > 0) {

            // Iteration order follows the HashMap and is unspecified; two entries give text like
            // a=1; b=2; and an empty map gives an empty string.
            for (final Map.Entry<String, String> entry : values.entrySet()) {
                String key = entry.getKey();
                String value = getValue(key, "no_value");
                result += key + "=" + value + "; ";
            }
        }

        return result;
    }

    public static boolean putValue(String key, String value) {
        if (isPersistedKey(key)) {
            String oldValue = "no_value";

            if (values.containsKey(key)) {
                oldValue = values.get(key);
            }

            // No put operation when no real change
            if (oldValue.equals("no_value") || !oldValue.equals(value)) {
                // A stored value equal to the literal no_value counts as absent, so writing it
                // again still reports a change; a stored null makes the next oldValue.equals
                // throw.
                values.put(key, value);
                return true;
            }
        }

        return false;
    }

    public static void setKeyValue(String key, String value) {
        // The broadcast goes out only after the map accepted a change, so repeating the same value
        // sends nothing; any exception from building or sending is printed and swallowed.
        if (putValue(key, value)) {
            try {
                //------------------ Set Key Value at service side ---------------------------------
                Context context = DeviceUtils.getAppContext();

                Intent intentSetKeyValue = new Intent();
                intentSetKeyValue.setAction("bg.brasano.settings.SET_KEY_VALUE");
                intentSetKeyValue.putExtra("packageName", "bg.brasano.*");
                intentSetKeyValue.putExtra("set_key_value", "on");
                intentSetKeyValue.putExtra("key_name", key);
                intentSetKeyValue.putExtra("key_value", value);
                DeviceUtils.sendBroadcastSafely( context, intentSetKeyValue,"bg.brasano.rc.settings");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
