/*
 * Robolectric tests for the app's helpers, run by idling the main looper. They check that a posted
 * delayed task fires at exactly two seconds and only once, with a cancelled one never firing. They
 * also check that runOnUiThread runs inline on the main thread but posts from another thread,
 * along with ANDROID_ID reading, URL encoding and AES decryption.
 */
package com.LANNELIN.datousaiche;

import static com.telnodex.zyadaggregate.TestSupport.idle;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.telnodex.zyadaggregate.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Test
    public void delayedTasksFireAfterTwoSecondsUnlessCancelled() {
        AtomicInteger fired = new AtomicInteger();
        DelayedTaskManager.getInstance().postTask("kept", fired::incrementAndGet);
        DelayedTaskManager.getInstance().postTask("cancelled", fired::incrementAndGet);
        DelayedTaskManager.getInstance().cancelTask("cancelled");
        // At 1999 ms nothing has fired; the next 1 ms reaches 2000 and fires only the kept task.
        idle(1999);
        assertEquals(0, fired.get());
        idle(1);
        assertEquals(1, fired.get());
        // Five more seconds show the kept task fired once and the cancelled one never.
        idle(5000);
        assertEquals(1, fired.get());
    }

    @Test
    public void runOnUiThreadRunsAtOnceOnTheMainThreadAndPostsFromOthers() throws Exception {
        AtomicInteger ran = new AtomicInteger();
        AppUtils.runOnUiThread(ran::incrementAndGet);
        // Called on the main thread, the runnable ran before the call returned.
        assertEquals(1, ran.get());
        Thread other = new Thread(() -> AppUtils.runOnUiThread(ran::incrementAndGet));
        other.start();
        other.join();
        // From another thread it was only posted, so the count rises only when the looper idles.
        assertEquals(1, ran.get());
        idle(0);
        assertEquals(2, ran.get());
    }

    @Test
    public void androidIdUrlEncodingAndAesDecryption() throws Exception {
        Activity activity = TestSupport.freshStart();
        assertEquals("a1b2c3d4e5f60718", AppUtils.getAndroidId(activity));
        // Form encoding: space becomes +, & and / are escaped, and 列 becomes its three UTF-8
        // bytes.
        assertEquals("a+b%26c%2F%E5%88%97", AppUtils.urlEncode("a b&c/列"));
        // A 16-byte key, so AES-128, with the same ECB/PKCS5 transformation decryptAes is expected
        // to undo.
        SecretKeySpec key = new SecretKeySpec("0123456789abcdef".getBytes(StandardCharsets.UTF_8), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] secret = cipher.doFinal("列车".getBytes(StandardCharsets.UTF_8));
        assertEquals("列车", AppUtils.decryptAes(secret, key));
    }
}
