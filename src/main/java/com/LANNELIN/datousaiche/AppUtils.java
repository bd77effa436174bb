/*
 * Static helpers shared by the app. decryptString Base64-decodes a string and AES/ECB-decrypts it;
 * invokeMethod and invokeMethodWithTypes use it on method names before calling ReflectUtils.
 * computeMd5 and verifyMd5 hash a file in chunks and compare the hex result to an expected value.
 * runOnUiThread sends work to the main looper. sendReport adds device and app fields to the
 * caller's map and sends them as a GET query on a new background thread, with the device ID cached
 * in a static field after the first successful lookup.
 */
package com.LANNELIN.datousaiche;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AppUtils {
    static String emptyValue = "";

    private static final String TAG = AppUtils.class.getSimpleName();
    /**
     * Cache for the Android ID: while it is empty, getAndroidId repeats the system lookup on every
     * call; once set, it is reused for the life of the process.
     */
    private static String androidId = "";

    public static SecretKey generateKey() {
        return new SecretKeySpec("".getBytes(), "AES");
    }

    /**
     * Any failure, such as bad Base64, a wrong key or bad padding, is printed and gives an empty
     * string instead of an exception, so callers always receive a String.
     */
    public static String decryptString(String value) {
        String decryptedString = "";
        try {
            SecretKey key = generateKey();
            decryptedString = decryptAes(Base64.decode(value, Base64.DEFAULT), key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptedString;
    }

    public static String decryptAes(byte[] data, SecretKey key) throws UnsupportedEncodingException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // ECB mode uses no IV, and the ciphertext length must be a multiple of the 16-byte AES
        // block or doFinal throws IllegalBlockSizeException.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(data), "UTF-8");
    }

    /**
     * Returns false for an empty expected value, a null file, or a null digest; the comparison
     * ignores case, so an upper-case hex string matches a lower-case one. A read error inside
     * computeMd5 is thrown as a RuntimeException and is not caught here.
     */
    public static boolean verifyMd5(String md5Check, File fileToCheck) {
        boolean verified = false;
        if (TextUtils.isEmpty(md5Check) || fileToCheck == null)
            return false;
        String actualMd5 = computeMd5(fileToCheck);
        if (actualMd5 != null) {
            verified = actualMd5.equalsIgnoreCase(md5Check);
        }
        return verified;
    }

    public static String computeMd5(File file) {
        String value = null;
        MessageDigest digest = null;
        try {
            // If the digest cannot be created, null is returned before the file is opened.
            digest = MessageDigest.getInstance("");
        } catch (Exception e) {
            Log.e(TAG, "Exception while getting digest", e);
            return value;
        }

        InputStream fis = null;
        try {
            // A missing or unreadable file also gives null rather than an exception.
            fis = new FileInputStream(file);
        } catch (Exception e) {
            Log.e(TAG, "Exception while getting FileInputStream", e);
            return value;
        }

        byte[] buffer = new byte[8192];
        int count;
        try {
            // Reads in 8 KB chunks until read returns -1, feeding each chunk into the digest.
            while ((count = fis.read(buffer)) > 0) {
                digest.update(buffer, 0, count);
            }
            byte[] md5sum = digest.digest();
            // Signum 1 makes the number positive, so toString(16) has no minus sign; it does drop
            // leading zeros, so a digest whose first byte is 0x0a gives a string starting with "a"
            // instead of "0a". The replace below turns any spaces left by the format step into
            // '0'.
            BigInteger bigInt = new BigInteger(1, md5sum);
            String output = bigInt.toString(16);
            output = String.format("", output).replace(' ', '0');

            return output;
        } catch (Exception e) {
            // Unlike the open and setup failures, read failures are thrown unchecked; the finally
            // block still closes the stream.
            throw new RuntimeException("Unable to process file for MD5", e);
        } finally {
            try {
                fis.close();
            } catch (Exception e) {
                Log.e(TAG, "Exception on closing MD5 input stream", e);
            }
        }
    }

    /**
     * On the main thread the runnable runs at once, before this method returns; on any other
     * thread it is posted and runs later. A null runnable is ignored. Exceptions from the runnable
     * are caught only on the direct path.
     */
    public static void runOnUiThread(final Runnable runnable) {
        if (runnable != null) {
            try {
                android.os.Looper looper = android.os.Looper.myLooper();
                if (looper == android.os.Looper.getMainLooper()) {
                    runnable.run();
                } else {
                    Handler handle = new Handler(android.os.Looper.getMainLooper());
                    handle.post(new Runnable() {
                        @Override
                        public void run() {
                            runnable.run();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static Object invokeMethod(Object instance,
                                      String methodName,
                                      Object... args) {
        // The name is passed encrypted and decrypted here; if decryption fails, ReflectUtils
        // receives an empty name.
        return ReflectUtils.invokeMethod(instance, decryptString(methodName), args);
    }

    public static Object invokeMethodWithTypes(Object instance,
                                               String methodName,
                                               Class<?>[] parameterTypes,
                                               Object[] args) {
        return ReflectUtils.invokeMethodWithTypes(instance, decryptString(methodName), parameterTypes, args);
    }

    /**
     * Each argument becomes key "custom_<index>" via String.valueOf, so null becomes "null". For
     * example reportEvent(ctx, 5, "x") sends custom_0=5 and custom_1=x with type 17949.
     */
    public static void reportEvent(Context context, Object... params) {
        HashMap<String, String> map = new HashMap<>();
        try {
            for (int i = 0; i < params.length; i++) {
                map.put("custom_" + i, String.valueOf(params[i]));
            }
            sendReport(context, "17949", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller's map is changed in place and is read later on another thread, so callers must
     * not modify or reuse it after this call.
     */
    public static void sendReport(Context context, final String type, final HashMap<String, String> params) {
        try {
            params.put("", context.getPackageName());
            params.put("", System.currentTimeMillis() + "");
            params.put("", getAndroidId(context));
            params.put("", "1.03");
            params.put("model", Build.MODEL);
            params.put("", Build.VERSION.SDK_INT + "");
            // Every call starts a new thread, because Android does not allow network I/O on the
            // main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String requestUrl = UrlUtils.buildUrl(decryptString(""));
                        // The query is "?type=<type>&" followed by key=value& pairs, with a
                        // trailing '&'; pair order follows HashMap iteration and is unspecified.
                        requestUrl += "?type=" + type + "&";
                        StringBuilder builder = new StringBuilder(requestUrl);
                        StringBuilder result = new StringBuilder();
                        Iterator<String> itr = params.keySet().iterator();
                        while (itr.hasNext()) {
                            String key = itr.next();
                            String value = params.get(key);
                            // Pairs with a null key or value are left out.
                            if (key != null && value != null) {
                                key = urlEncode(key);
                                value = urlEncode(value);
                                builder.append(key);
                                builder.append("=");
                                builder.append(value);
                                builder.append("&");
                            }
                        }
                        URL url = new URL(builder.toString());
                        HttpURLConnection con = (HttpURLConnection) url.openConnection();
                        con.setRequestMethod("GET");
                        con.setConnectTimeout(5000);
                        con.connect();
                        // Reading the response code makes the request actually go out and waits
                        // for the reply; the body is never read. Only a 5-second connect timeout
                        // is set, not a read timeout.
                        con.getResponseCode();
                        con.disconnect();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Spaces become '+'; if encoding throws, the input is returned unchanged.
     */
    public static String urlEncode(String value) {
        try {
            value = URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Returns an empty string if the lookup throws, for example on a null context; a successful
     * result is cached in androidId.
     */
    public static String getAndroidId(Context context) {
        String mAndroidId = "";
        try {
            if (TextUtils.isEmpty(androidId)) {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            mAndroidId = androidId;
        } catch (Exception e) {
        }
        return mAndroidId;
    }

}
