import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ads.AdManger;
import com.ads.SDKManager;
import com.telnodex.zyadaggregate.ZYAdAggregate;
import com.unity3d.player.UnityPlayer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServer;

/**
 * The game's part, which Unity plays in the real app: Android (here Robolectric) loads
 * ADApplication from the manifest, then the game starts the SDKs and asks for ads and rewards.
 * It runs once with the switch SDK's number 0 (ShenQi ads) and once with 1 (the aggregate's
 * zones), and prints what reached the game, the toasts, the views on screen and what the
 * stand-in servers received.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExampleGame {
    private static StandInServer server;

    @BeforeClass
    public static void startServers() throws Exception {
        server = StandInServer.start();
        server.setAsAggregateHosts();
    }

    @AfterClass
    public static void stopServers() {
        server.stop();
        System.clearProperty("decode.number");
    }

    @Test
    public void a_withShenQiAds() throws Exception {
        play("0");
    }

    @Test
    public void b_withAggregateZones() throws Exception {
        play("1");
    }

    private void play(String decodeNumber) throws Exception {
        System.setProperty("decode.number", decodeNumber);
        UnityPlayer.messages.clear();
        server.configRequests.clear();
        server.analyticsEvents.clear();
        System.out.println("\n=== decode number " + decodeNumber + " ===");

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // a device has an ANDROID_ID; Robolectric's has none until one is set
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        SDKManager.init(activity);
        AdManger.init(activity);
        for (int i = 0; i < 100 && ZYAdAggregate.instance().getAdZoneByName("banner") == null; i++) {
            Thread.sleep(50);
            idle(0);
        }
        idle(3000);
        System.out.println("ad type " + AdManger.getAdType() + ", after start:");
        printScreen(activity);

        AdManger.showI();
        idle(2000);
        System.out.println("after showI:");
        printScreen(activity);

        AdManger.showIAd(1, 2);
        idle(6000);
        AdManger.showIAd(2, 5);
        idle(6000);
        AdManger.showIAd(3, 0);
        idle(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(7000);
        AdManger.showVideo();
        idle(1000);
        System.out.println("while the video plays:");
        printScreen(activity);
        idle(6000);
        AdManger.showIAd(1, 6);
        idle(1000);

        System.out.println("reached Unity: " + UnityPlayer.messages);
        System.out.println("toasts shown: " + ShadowToast.shownToastCount() + ", the last: " + ShadowToast.getTextOfLatestToast());
        System.out.println("config requests: " + server.configRequests);
        System.out.println("analytics events: " + server.analyticsEvents);
        System.out.println("at the end:");
        printScreen(activity);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void printScreen(Activity activity) {
        print(activity.getWindow().getDecorView(), "  ");
    }

    /** The visible views that show something: text, or a view of their own with no children. */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"");
        } else if (!(view instanceof ViewGroup) || view.getClass().getName().startsWith("com.")) {
            System.out.println(indent + view.getClass().getName());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
