/*
 * Static helpers for device and app details: a device id with an ANDROID_ID fallback, the default
 * locale's language and the app's version name.
 */
package com.telnodex.zyadaggregate;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class ZYAGUtils {

    /** The phone's device id where it can be read, else ANDROID_ID. */
    public static String getIMEI(Context context) {
        // Reading the device id can throw, for example without the phone permission; the exception
        // is logged and ANDROID_ID used.
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = telephony.getDeviceId();
            // A null or empty device id also falls back to ANDROID_ID.
            if (deviceId != null && !deviceId.isEmpty()) {
                return deviceId;
            }
        } catch (Exception e) {
            ZYAGLogger.Log("device id not readable : " + e.getLocalizedMessage());
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getLanguage() {
        // The default locale's language code alone, without country.
        return Locale.getDefault().getLanguage();
    }

    /** The app's versionName. */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
