// Part of the ad SDK stand-ins in stubs/ (ShenQi and Tencent, ad services that are not rebuilt):
// the placeholder ad they show, the answer each placement gets, and their callbacks, which come
// later on the main looper as a network's answers would.
package standin;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Arrays;

public class StandInAds {
    /** How long a request takes to be answered. */
    public static final long LATENCY_MS = 1000;

    private static final int FILL = 0;
    private static final int NO_AD = 1;
    private static final int SILENT = 2;

    private static final Handler handler = new Handler(Looper.getMainLooper());

    /** A solid coloured view with the word "Ad". */
    public static TextView placeholder(Context context, int color) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(color);
        view.setGravity(Gravity.CENTER);
        float density = context.getResources().getDisplayMetrics().density;
        view.setMinWidth((int) (320 * density));
        view.setMinHeight((int) (50 * density));
        return view;
    }

    /**
     * The answer to a request for a placement: NO_AD when the setting (system property)
     * "SDK.nofill" lists it, SILENT (never answered) when "SDK.silent" does, else FILL. The lists
     * are comma separated; "*" stands for every placement.
     */
    private static int answer(String sdk, String placement) {
        if (listed(System.getProperty(sdk + ".nofill"), placement)) {
            return NO_AD;
        }
        return listed(System.getProperty(sdk + ".silent"), placement) ? SILENT : FILL;
    }

    private static boolean listed(String list, String placement) {
        return list != null && (Arrays.asList(list.split(",")).contains(placement) || list.equals("*"));
    }

    /** What a stand-in does with the answer to a request. */
    public interface Answer {
        void fill();

        void noAd();
    }

    /**
     * Answers a request for the placement LATENCY_MS later, as the settings say; gives the task,
     * so that the request can be cancelled.
     */
    public static Runnable request(final String sdk, final String placement, final Answer answer) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                int result = answer(sdk, placement);
                if (result == FILL) {
                    answer.fill();
                } else if (result == NO_AD) {
                    answer.noAd();
                }
            }
        };
        later(task, LATENCY_MS);
        return task;
    }

    public static void later(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

    public static void cancel(Runnable task) {
        if (task != null) {
            handler.removeCallbacks(task);
        }
    }
}
