/*
 * Tests SDKManager's purchase flow against the fake MzGameCenterPlatform, whose answer, set with
 * setAnswer, decides whether a pay call comes back as paid. Order ids are stored in the
 * "RequestIdList" shared preferences as a count under RequestIdNums plus item_0, item_1 and so on.
 * init re-checks the stored orders after a delay. setUp gives each test a fresh app and one init.
 */
package com.ads;

import static com.telnodex.zyadaggregate.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.meizu.gamesdk.offline.core.MzGameCenterPlatform;
import com.telnodex.zyadaggregate.TestSupport;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SDKManagerTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.freshStart();
        SDKManager.init(activity);
    }

    private SharedPreferences orders() {
        return activity.getSharedPreferences("RequestIdList", 0);
    }

    @Test
    public void anUnpaidPurchaseUnlocksNothingAndKeepsTheOrderId() {
        SDKManager.pay();
        idle(0);
        assertEquals(Collections.emptyList(), UnityPlayer.messages);
        assertEquals("支付失败:1,unpaid", ShadowToast.getTextOfLatestToast());
        // The unpaid order is still recorded, so the count is 1.
        assertEquals(1, orders().getInt("RequestIdNums", 0));
    }

    @Test
    public void aPaidPurchaseUnlocksTrainSix() {
        // Answer 0 makes the fake platform report the order as paid.
        MzGameCenterPlatform.setAnswer(0);
        SDKManager.pay();
        idle(0);
        assertEquals(Collections.singletonList("UI Controller.UnlockTrain(6)"), UnityPlayer.messages);
        // The success toast carries the stored order id.
        assertEquals("支付成功:" + orders().getString("item_0", ""), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void orderIdsSurviveARestart() throws Exception {
        SDKManager.pay();
        String first = orders().getString("item_0", "");
        // The sleep separates the two orders in time before their ids are compared.
        Thread.sleep(2);
        // Re-init keeps the stored list and appends to it: item_0 is unchanged and the second
        // order becomes item_1.
        SDKManager.init(activity);
        SDKManager.pay();
        assertEquals(2, orders().getInt("RequestIdNums", 0));
        assertEquals(first, orders().getString("item_0", ""));
        assertTrue(!first.equals(orders().getString("item_1", "")));
    }

    @Test
    public void confirmedOrdersAreDeliveredFiveSecondsAfterInit() {
        // The answer is set after setUp's init but before the delayed check, and the check uses
        // it.
        MzGameCenterPlatform.setAnswer(0);
        idle(4900);
        assertEquals(Collections.emptyList(), UnityPlayer.messages);
        // Delivery happens between 4.9 s and 5.1 s after init, so the unlock shows up only after
        // the second idle.
        idle(200);
        assertEquals(Collections.singletonList("UI Controller.UnlockTrain(6)"), UnityPlayer.messages);
    }
}
