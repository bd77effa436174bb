/*
 * Tests ZYAGAdZoneBanner with a fresh aggregate and a zone built by TestSupport.zone with two
 * platform zone ids in priority order, banner-a then banner-b. The fake Tencent SDK reads
 * gdt.nofill and gdt.silent to fail, or never answer, for the listed ids. The recorder logs events
 * as kind:zone-id. Idling to exact times pins down the timeout, failover and the 30-second display
 * period.
 */
package com.telnodex.zyadaggregate;

import static com.telnodex.zyadaggregate.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.qq.e.ads.banner.BannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BannerZoneTest {
    private final TestSupport.Recorder recorder = new TestSupport.Recorder();
    private Activity activity;
    private ZYAGAdZoneBanner zone;

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.freshAggregate(recorder);
        zone = TestSupport.zone(new ZYAGAdZoneBanner(), ZYAdAggregate.ZoneType.Banner, activity, "banner-a", "banner-b");
    }

    private int count(String event) {
        return Collections.frequency(recorder.events, event);
    }

    private View shownBanner() {
        // Valid only once an ad has been shown, because it casts the current adapter and reads its
        // view.
        return ((ZYAGAdPlatformBannerAdapter) zone._currentPlatformAdapter).bannerView;
    }

    @Test
    public void failsOverToTheNextPriorityOnAnError() {
        System.setProperty("gdt.nofill", "banner-a");
        zone.loadAd();
        idle(1200);
        // banner-a's failure leads straight to a request for the next priority, banner-b.
        assertEquals(Arrays.asList("request:banner-a", "failed:banner-a:PlatformAdFailed", "request:banner-b"), recorder.events);
        idle(1000);
        assertEquals(1, count("display:banner-b"));
        // banner-b is shown a second later, attached under the activity's decor view.
        assertSame(activity.getWindow().getDecorView(), shownBanner().getRootView());
    }

    @Test
    public void failsOverOnATimeoutAndIgnoresTheLateAnswer() {
        System.setProperty("gdt.silent", "banner-a");
        zone.loadAd();
        // The adapter that will time out is kept so that a late answer can be fed to it
        // afterwards.
        ZYAGAdPlatformAdapter timedOut = zone._requestingAdapter;
        idle(ZYAGAdZone.TIMEOUT_SECONDS * 1000 - 100);
        assertEquals(Collections.singletonList("request:banner-a"), recorder.events);
        idle(200);
        // Nothing fails 100 ms before TIMEOUT_SECONDS. By 100 ms after it, banner-a has failed
        // with TimeOut and banner-b has been requested.
        assertEquals(Arrays.asList("request:banner-a", "failed:banner-a:TimeOut", "request:banner-b"), recorder.events);
        ((com.qq.e.ads.banner.BannerADListener) timedOut).onNoAD(new com.qq.e.comm.util.AdError(1, "late"));
        // The late onNoAD adds no second failure for banner-a.
        assertEquals(1, count("failed:banner-a:TimeOut") + count("failed:banner-a:PlatformAdFailed"));
        idle(1000);
        assertEquals(1, count("display:banner-b"));
    }

    @Test
    public void movesToANewContainerActivity() {
        zone.loadAd();
        idle(1200);
        Activity recreated = Robolectric.buildActivity(Activity.class).setup().get();
        zone.setContainerActivity(recreated);
        zone.loadAd();
        // 31 s covers the 30-second display period, so the next banner is placed in the recreated
        // activity's window.
        idle(31_000);
        assertSame(recreated.getWindow().getDecorView(), shownBanner().getRootView());
    }

    @Test
    public void rotatesOnlyAfterTheDisplayTime() {
        zone.loadAd();
        idle(2500);
        View first = shownBanner();
        // Two received events for banner-a within 2.5 s, while only one banner is on screen.
        assertEquals(2, count("received:banner-a"));
        idle(28_000);
        // At 30.5 s the first view is still shown.
        assertSame(first, shownBanner());
        idle(1000);
        assertEquals(1, count("complete:banner-a"));
        // By 31.5 s banner-a has completed once and been displayed a second time, and the new view
        // is visible.
        assertEquals(2, count("display:banner-a"));
        assertEquals(View.VISIBLE, shownBanner().getVisibility());
    }

    @Test
    public void pausesTheDisplayTimeWhileTheWindowIsHidden() {
        zone.loadAd();
        idle(11_000);
        View parent = (View) shownBanner().getParent();
        // Hiding the window pauses the display timer, so 60 s hidden produces no completion.
        parent.dispatchWindowVisibilityChanged(View.GONE);
        idle(60_000);
        assertEquals(0, count("complete:banner-a"));
        parent.dispatchWindowVisibilityChanged(View.VISIBLE);
        // Visible time so far is 11 s + 19 s = 30 s, and the banner still has not completed.
        idle(19_000);
        assertEquals(0, count("complete:banner-a"));
        idle(1500);
        // Completion comes within the next 1.5 s of visible time.
        assertEquals(1, count("complete:banner-a"));
    }

    @Test
    public void refreshesByHandWhenAutoRefreshIsOff() {
        zone.setAutoRefresh(false);
        zone.loadAd();
        idle(40_000);
        assertEquals(1, count("display:banner-a"));
        // With auto refresh off, 40 s passes with one display. manualRefresh then displays
        // synchronously, with no idle needed.
        zone.manualRefresh();
        assertEquals(2, count("display:banner-a"));
    }

    @Test
    @Config(qualifiers = "land-xhdpi")
    public void placesTheBannerAtTheBottomWithMarginsInDp() {
        zone.setPositionType(ZYAGAdZoneBanner.PositionType.BottomMiddle);
        zone.setBannerSize(20, 30);
        zone.loadAd();
        idle(1200);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) shownBanner().getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        // Under xhdpi the density is 2, so the 20 and 30 dp passed to setBannerSize become 40 and
        // 60 px margins.
        assertEquals(40, params.leftMargin);
        assertEquals(60, params.rightMargin);
        // 150 is the banner_margin meta-data value read from the application manifest.
        assertEquals(150, ZYAGAdZoneBanner.getMetaDataIntFromAppication(activity, "banner_margin"));
    }

    @Test
    public void showsATencentBannerWithACloseButtonThatHidesIt() {
        zone.loadAd();
        idle(1200);
        BannerView banner = (BannerView) shownBanner();
        // The last child of the Tencent banner is the close button, and tapping it makes the
        // banner invisible.
        banner.getChildAt(banner.getChildCount() - 1).performClick();
        assertEquals(View.INVISIBLE, banner.getVisibility());
        zone.hideAd();
        zone.showAd();
        // After hideAd, showAd requests banner-a again rather than showing the hidden view again.
        assertEquals(Arrays.asList("request:banner-a", "received:banner-a", "display:banner-a", "request:banner-a"),
                recorder.events);
    }
}
