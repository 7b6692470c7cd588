package app.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Small shared helpers: a toast of a string resource, a boolean preference write, and the two
 * string joins the GL and widget code use.
 */
public final class ToastHelper {

    private ToastHelper() {
    }

    /** Shows the text of resId, read from owner, as a toast on context for duration. */
    public static void show(Context context, int resId, Context owner, int duration) {
        Toast.makeText(context, owner.getString(resId), duration).show();
    }

    /** Writes one boolean into the named preferences file. */
    public static void putPreference(Context context, String file, int mode, String key, boolean value) {
        context.getSharedPreferences(file, mode).edit().putBoolean(key, value).apply();
    }

    /** Puts value between prefix and suffix, e.g. "glCreateShader(35633) failed". */
    public static String formatCall(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    /** A per-id preference key, e.g. "opacity_12". */
    public static String prefixedKey(String prefix, int id) {
        return prefix + id;
    }
}
