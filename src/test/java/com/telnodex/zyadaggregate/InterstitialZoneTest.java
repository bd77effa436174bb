/*
 * Runs an interstitial zone through failover, show, close and reload in one test. gdt.nofill makes
 * inter-a fail, so inter-b is the ad that loads, and the recorder's event list is checked at each
 * stage.
 */
package com.telnodex.zyadaggregate;

import static com.telnodex.zyadaggregate.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.telnodex.zyadaggregate.zyagtencent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InterstitialZoneTest {

    @Test
    public void failsOverThenShowsClosesCompletesAndLoadsTheNext() throws Exception {
        TestSupport.Recorder recorder = new TestSupport.Recorder();
        Activity activity = TestSupport.freshAggregate(recorder);
        System.setProperty("gdt.nofill", "inter-a");
        ZYAGAdZoneInterstitial zone = TestSupport.zone(new ZYAGAdZoneInterstitial(),
                ZYAdAggregate.ZoneType.Interstitial, activity, "inter-a", "inter-b");
        zone.loadAd();
        idle(1000);
        // After 1 s only inter-a's failure has happened. inter-b becomes available by 2 s.
        assertFalse(zone.isAdAvailable());
        idle(1000);
        assertTrue(zone.isAdAvailable());
        assertEquals(Arrays.asList("request:inter-a", "failed:inter-a:PlatformAdFailed", "request:inter-b",
                "received:inter-b"), recorder.events);

        zone.showAd();
        // The close button is looked up from the window's root view; its parent is the layer that
        // is shown.
        View layer = activity.findViewById(R.id.iv_main).getRootView().findViewById(R.id.close_bn);
        View shown = (View) layer.getParent();
        assertEquals(View.VISIBLE, shown.getVisibility());
        layer.performClick();
        assertEquals(View.GONE, shown.getVisibility());
        assertFalse(zone.isAdAvailable());
        // Closing logs display, then complete, then a new request that starts again from the top
        // priority, inter-a.
        assertEquals(Arrays.asList("display:inter-b", "complete:inter-b", "request:inter-a"),
                recorder.events.subList(4, 7));
        idle(2500);
        // gdt.nofill is still set, so inter-a fails again, and inter-b is available once more
        // within 2.5 s.
        assertTrue(zone.isAdAvailable());
        // After the show, close and reload, the content view still holds a single child.
        assertEquals(1, ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }
}
