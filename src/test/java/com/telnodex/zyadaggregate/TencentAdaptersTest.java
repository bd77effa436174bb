/*
 * Tests the Tencent adapters for each zone type against fake SDK classes and a fresh aggregate per
 * test. The ad helper builds a NativeADDataRef through a dynamic proxy whose answers come from its
 * arguments. The proxy stores the view passed to onExposured in the static exposed field, which
 * the native tests read to learn which view reported exposure.
 */
package com.telnodex.zyadaggregate;

import static com.telnodex.zyadaggregate.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.ads.nativ.NativeADDataRef;
import com.telnodex.zyadaggregate.zyagtencent.R;
import com.telnodex.zyadaggregate.zyagtencent.ZYAGTencentNativeBannerAdapter;
import com.telnodex.zyadaggregate.zyagtencent.ZYAGTencentNativeInterstitialAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TencentAdaptersTest {
    private final TestSupport.Recorder recorder = new TestSupport.Recorder();
    /**
     * Static because the proxy built in a static method writes it. Tests read it only after
     * triggering an exposure of their own.
     */
    private static View exposed;

    @Test
    public void adaptersFailWithAnEmptyZoneIdAndAZoneTypeWithoutAdapterIsUnrecognized() throws Exception {
        Activity activity = TestSupport.freshAggregate(recorder);
        TestSupport.zone(new ZYAGAdZoneBanner(), ZYAdAggregate.ZoneType.Banner, activity, "").loadAd();
        TestSupport.zone(new ZYAGAdZoneNative(), ZYAdAggregate.ZoneType.Native, activity, "").loadAd();
        TestSupport.zone(new ZYAGAdZoneInterstitial(), ZYAdAggregate.ZoneType.Interstitial, activity, "").loadAd();
        TestSupport.zone(new ZYAGAdZoneSplash(), ZYAdAggregate.ZoneType.Splash, activity, "").loadAd();
        // An empty zone id makes each of the four zone types fail with AdZoneIdEmpty; the empty id
        // shows as "failed::".
        assertEquals(4, Collections.frequency(recorder.events, "failed::AdZoneIdEmpty"));
        TestSupport.zone(new ZYAGAdZoneVideo(), ZYAdAggregate.ZoneType.Video, activity, "video-a").loadAd();
        // Tencent has no adapter for Video, so that zone fails with UnrecognizedPlatform.
        assertEquals("failed:video-a:UnrecognizedPlatform", recorder.events.get(recorder.events.size() - 1));
    }

    @Test
    public void nativeBannerShowsTheAdAndLabelsItsButtonByAppStatus() throws Exception {
        Activity activity = TestSupport.freshAggregate(recorder);
        ZYAGAdZoneNative zone = TestSupport.zone(new ZYAGAdZoneNative(), ZYAdAggregate.ZoneType.Native, activity, "native-a");
        zone.loadAd();
        idle(1200);
        ZYAGTencentNativeBannerAdapter adapter = (ZYAGTencentNativeBannerAdapter) zone._currentPlatformAdapter;
        View banner = adapter.bannerView;
        assertEquals(activity.getWindow().getDecorView(), banner.getRootView());
        assertEquals("Ad 1", ((TextView) banner.findViewById(R.id.title_tv)).getText().toString());

        // Each row is isAPP, app status, progress and the expected button label. Status 4 adds the
        // percentage only when progress is non-zero, and status 32 gets the same label as a
        // non-app ad.
        Object[][] cases = {
                {false, 0, 0, "查看详情"}, {true, 0, 0, "点击下载"}, {true, 1, 0, "点击启动"}, {true, 2, 0, "点击更新"},
                {true, 4, 0, "下载中"}, {true, 4, 35, "下载中35%"}, {true, 8, 0, "下载完成"},
                {true, 16, 0, "下载失败,点击重试"}, {true, 32, 0, "查看详情"}};
        for (Object[] c : cases) {
            // Each case is fed straight into onADLoaded, and the same banner view's button label
            // is updated in place.
            adapter.onADLoaded(Collections.singletonList(ad((Boolean) c[0], (Integer) c[1], (Integer) c[2])));
            assertEquals(c[3], ((TextView) banner.findViewById(R.id.action_bn)).getText().toString());
        }
        // Exposure is reported on the banner view itself.
        assertSame(banner, exposed);
        adapter.unload();
        adapter.loadAd();
        idle(1000);
        // After unload, loadAd fetches from the fake SDK again, and a second later the title is
        // "Ad 1" once more.
        assertEquals("Ad 1", ((TextView) adapter.bannerView.findViewById(R.id.title_tv)).getText().toString());
    }

    @Test
    public void nativeInterstitialReportsExposureOnItsOwnLayer() throws Exception {
        Activity activity = TestSupport.freshAggregate(recorder);
        ZYAGAdZoneInterstitial zone = TestSupport.zone(new ZYAGAdZoneInterstitial(), ZYAdAggregate.ZoneType.Interstitial, activity, "inter-a");
        zone.loadAd();
        idle(1000);
        ((ZYAGTencentNativeInterstitialAdapter) zone._currentPlatformAdapter).onADLoaded(Collections.singletonList(ad(false, 0, 0)));
        zone.showAd();
        // Exposure is reported on the interstitial layer, the parent of R.id.iv_main.
        assertSame(activity.findViewById(R.id.iv_main).getParent(), exposed);
    }

    @Test
    public void splashIsPresentedInItsContainerThenSkippedAndHidesTheLogoOnRequest() throws Exception {
        Activity activity = TestSupport.freshAggregate(recorder);
        TestSupport.zone(new ZYAGAdZoneSplash(), ZYAdAggregate.ZoneType.Splash, activity, "splash-a").loadAd();
        // The logo is visible while the splash is loading.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.app_logo).getVisibility());
        idle(1000);
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.splash_container)).getChildCount());
        // After 1 s the ad sits in splash_container, and splash_holder is made invisible.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.splash_holder).getVisibility());
        idle(3000);
        // 3 s later the splash logs a skip.
        assertEquals(Arrays.asList("request:splash-a", "received:splash-a", "skipped:splash-a"), recorder.events);

        Activity noLogo = Robolectric.buildActivity(Activity.class, new Intent().putExtra("need_logo", false)).setup().get();
        TestSupport.zone(new ZYAGAdZoneSplash(), ZYAdAggregate.ZoneType.Splash, noLogo, "splash-a").loadAd();
        // The need_logo extra set to false hides the logo with GONE.
        assertEquals(View.GONE, noLogo.findViewById(R.id.app_logo).getVisibility());
    }

    private static NativeADDataRef ad(boolean app, int status, int progress) {
        // isAPP, getAPPStatus and getProgress return the given values, and onExposured stores its
        // view argument. Every other method returns "text" when its return type is String and null
        // otherwise.
        return (NativeADDataRef) Proxy.newProxyInstance(NativeADDataRef.class.getClassLoader(),
                new Class<?>[]{NativeADDataRef.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "isAPP":
                            return app;
                        case "getAPPStatus":
                            return status;
                        case "getProgress":
                            return progress;
                        case "onExposured":
                            exposed = (View) args[0];
                            return null;
                        default:
                            return method.getReturnType() == String.class ? "text" : null;
                    }
                });
    }
}
