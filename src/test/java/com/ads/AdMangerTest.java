/*
 * Robolectric tests that drive the game-facing AdManger and SDKManager from a fresh app start. The
 * system properties decode.number, shenqi.nofill and gdt.nofill are set by the tests and read by
 * the code under test: decode.number picks the ad path, and the nofill properties force ad
 * failures. Time moves forward through TestSupport.idle. Results are read from shadow logs,
 * toasts, dialogs, the view tree, the mock server's recorded analytics and UnityPlayer.messages.
 */
package com.ads;

import static com.telnodex.zyadaggregate.TestSupport.await;
import static com.telnodex.zyadaggregate.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.ads.banner.BannerView;
import com.shenqi.sdk.ShenQiVideo;
import com.telnodex.zyadaggregate.TestSupport;
import com.telnodex.zyadaggregate.ZYAdAggregate;
import com.telnodex.zyadaggregate.zyagtencent.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdMangerTest {

    /**
     * The switch number is set after the fresh start but before both inits, so SDKManager and
     * AdManger see it from their first call. The await blocks until the remote config has produced
     * a "banner" zone, so callers start with zones in place.
     */
    private static Activity start(String decodeNumber) throws Exception {
        Activity activity = TestSupport.freshStart();
        System.setProperty("decode.number", decodeNumber);
        SDKManager.init(activity);
        AdManger.init(activity);
        await(() -> ZYAdAggregate.instance().getAdZoneByName("banner") != null);
        return activity;
    }

    /**
     * Depth-first search that checks the view itself before its children, in child index order,
     * and returns the first match. It returns null when nothing matches, and a leaf view that is
     * not of the type ends the branch at once.
     */
    private static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Joins every message logged under the tag and puts a semicolon after each one. Messages "a"
     * and "b" give "a;b;", and no messages give "", so the assertions also check how many calls
     * were logged.
     */
    private static String logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).reduce("", (a, b) -> a + b + ";");
    }

    @Test
    public void appStartSetsUpBillingAndAnalytics() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ADApplication);
        assertEquals("init YOUR_APP_ID;", logs("MzGameCenterPlatform"));
        assertEquals("init, device type 1;", logs("UMConfigure"));
    }

    @Test
    public void withTheAggregateTheConfigBringsBannerAndInterstitialZones() throws Exception {
        Activity activity = start("1");
        assertEquals(1, AdManger.getAdType());
        assertTrue(TestSupport.server.configRequests.get(0).contains("&p=31&"));
        // 1200 ms lets the fake banner load and attach before the decor view is searched for it.
        idle(1200);
        assertEquals(activity.getWindow().getDecorView(), find(activity.getWindow().getDecorView(), BannerView.class).getRootView());
        assertTrue(com.telnodex.zyadaggregate.thirdparty.ZYAGInitializer.isInterstitialAvalible(""));
        AdManger.showI();
        idle(0);
        // The interstitial layer is the parent of R.id.iv_main, and the zero-length idle runs the
        // work that showI posted.
        assertEquals(View.VISIBLE, ((View) activity.findViewById(R.id.iv_main).getParent()).getVisibility());
    }

    @Test
    public void shenQiBannerSitsTopRightAndComesBackThirtySecondsAfterAnError() throws Exception {
        Activity activity = start("0");
        // Set after start, so only requests made from here on get no fill from the fake ShenQi
        // SDK.
        System.setProperty("shenqi.nofill", "*");
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) AdManger.mBannerAd.getLayoutParams();
        assertEquals(Gravity.RIGHT | Gravity.TOP, params.gravity);
        View first = AdManger.mBannerAd;
        idle(1000);
        // One second later the failed banner has been detached from its parent.
        assertNull(first.getParent());
        // Cleared so that the retry can succeed.
        System.clearProperty("shenqi.nofill");
        // The retry waits 30 seconds from the error. At 29 s mBannerAd is still the old view, and
        // by 30 s it has been replaced.
        idle(29_000);
        assertSame(first, AdManger.mBannerAd);
        idle(1000);
        assertNotSame(first, AdManger.mBannerAd);
        idle(1000);
        assertEquals(activity.getWindow().getDecorView(), AdManger.mBannerAd.getRootView());
        // The replacement is attached under the decor view and holds exactly one child.
        assertEquals(1, AdManger.mBannerAd.getChildCount());
    }

    @Test
    public void theAggregateBannerIsAskedForAgainThirtySecondsAfterItFails() throws Exception {
        start("1");
        // Both banner zone ids are listed, so every platform in the zone fails.
        System.setProperty("gdt.nofill", "banner-a,banner-b");
        List<String> events = TestSupport.server.analyticsEvents;
        idle(2200);
        // After 2.2 s exactly one failure post with this exact body has reached the server.
        await(() -> Collections.frequency(events, "zn=&ud=a1b2c3d4e5f60718&lg=2&dv=3&pt=1&pf=1&st=2&si=1.0&pd=2") == 1);
        idle(27_500);
        // A real sleep gives the analytics post, which does not run on the idled looper, time to
        // reach the mock server before the count.
        Thread.sleep(300);
        assertEquals(2, events.stream().filter(e -> e.contains("pt=1&pf=1&st=2")).count());
        idle(2500);
        // At the 30-second mark the zone is requested again, and that request adds a third
        // matching failure post.
        await(() -> events.stream().filter(e -> e.contains("pt=1&pf=1&st=2")).count() == 3);
    }

    @Test
    public void showIAdRoutesRewardsPurchasesAndDialogs() throws Exception {
        Activity activity = start("0");
        // Type 1 with id 2 and type 2 unlock directly, while type 1 with id 6 goes to the purchase
        // flow. That purchase fails as unpaid and shows the failure toast.
        AdManger.showIAd(1, 2);
        AdManger.showIAd(2, 5);
        AdManger.showIAd(1, 6);
        idle(1000);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // After a second, the last child of the content view is the fake ad view whose text is
        // "Ad".
        assertEquals("Ad", ((TextView) content.getChildAt(content.getChildCount() - 1)).getText().toString());
        assertEquals("支付失败:1,unpaid", ShadowToast.getTextOfLatestToast());
        AdManger.showIAd(3, 0);
        AlertDialog revive = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否原地复活继续游戏？", shadowMessage(revive));
        // Only the positive button of the type 3 dialog sends RespwanGame(0). The negative button
        // on the type 5 dialog below sends nothing, which is why the message list ends with the
        // respawn.
        revive.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        AdManger.showIAd(5, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals(Arrays.asList("UI Controller.UnlockTrain(2)", "UI Controller.UnlockLevel(5)",
                "_AppsoleutUnityAd.RespwanGame(0)"), UnityPlayer.messages);
        AdManger.showIAd(1, 2);
        // createDialog builds its message from the most recent showIAd request, here type 1 with
        // id 2.
        assertEquals("是否解锁维多利亚特快列车？", shadowMessage((AlertDialog) AdManger.createDialog()));
    }

    private static String shadowMessage(AlertDialog dialog) {
        // The message is read through the Robolectric shadow of the dialog.
        return org.robolectric.Shadows.shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void chanceInterstitialsFollowTheSwitchNumbersRate() throws Exception {
        Activity activity = start("6");
        idle(1200);
        // With switch number 6, this type 4 request leaves the interstitial layer invisible, and
        // canShow(3) reports false.
        AdManger.showIAd(4, 1);
        idle(0);
        assertEquals(View.INVISIBLE, ((View) activity.findViewById(R.id.iv_main).getParent()).getVisibility());
        assertFalse(AdManger.canShow(3));
    }

    @Test
    public void adTypeFollowsTheSwitchNumberAndTheRegion() throws Exception {
        Activity activity = start("0");
        // getAdType reads decode.number each time it is called, so changing the property changes
        // the result without another init.
        assertEquals(0, AdManger.getAdType());
        System.setProperty("decode.number", "1");
        assertEquals(1, AdManger.getAdType());
        ZYAdAggregate.instance().setIncludeProvince("杭州市");
        // Re-init runs the region lookup again. Once the city is in the included list, getAdType
        // returns 0 even with switch number 1.
        ZYAdAggregate.instance().init(activity, "");
        await(() -> ZYAdAggregate.instance().isIncludeProvince());
        assertEquals(0, AdManger.getAdType());
    }

    @Test
    public void videoPlaysWhenReadyAndIsFetchedAgainAfterClose() throws Exception {
        Activity activity = start("0");
        // The video is not ready at start. Within a second it is fetched and ready.
        assertFalse(ShenQiVideo.getInstance().isVideoReady());
        idle(1000);
        assertTrue(ShenQiVideo.getInstance().isVideoReady());
        AdManger.showVideo();
        // Showing the video uses it up, and it stays unready for the whole play length of
        // ShenQiVideo.LENGTH_MS.
        assertFalse(ShenQiVideo.getInstance().isVideoReady());
        idle(ShenQiVideo.LENGTH_MS);
        assertFalse(ShenQiVideo.getInstance().isVideoReady());
        idle(1000);
        // Within a second after play ends, the next video has been fetched.
        assertTrue(ShenQiVideo.getInstance().isVideoReady());
    }

    @Test
    public void lifecycleReachesAnalyticsAndDestroyRemovesTheBanner() throws Exception {
        start("0");
        idle(1000);
        AdManger.onPause();
        AdManger.onResume();
        // Pause and resume are each forwarded to UMGameAgent, in the order they were called.
        assertTrue(logs("UMGameAgent").endsWith("onPause;onResume;"));
        AdManger.onDestroy();
        // onDestroy detaches the banner; the view itself stays referenced by mBannerAd.
        assertNull(AdManger.mBannerAd.getParent());
    }
}
