// Stand-in for the Meizu game SDK's billing (a billing service, not rebuilt). It answers unpaid:
// singlePay reports a failure with the order id, orderQueryConfirm reports no confirmed order.
// Only a test's own call to setAnswer gives another answer.
package com.meizu.gamesdk.offline.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.meizu.gamesdk.model.callback.MzPayListener;

public class MzGameCenterPlatform {
    public static final int CODE_UNPAID = 1;
    private static final String TAG = "MzGameCenterPlatform";
    private static int answer = CODE_UNPAID;

    /** For a test's own call only: the code that purchases and order queries answer with. */
    public static void setAnswer(int code) {
        answer = code;
    }

    public static void init(Context context, String appId, String appKey) {
        Log.i(TAG, "init " + appId);
    }

    public static void onActivityCreate(Activity activity) {
        Log.i(TAG, "activity created");
    }

    public static void singlePay(Activity activity, Bundle payInfo, final MzPayListener listener) {
        final Bundle result = new Bundle();
        result.putString("orderId", payInfo.getString("orderId"));
        final int code = answer;
        reply(listener, code, result, code == 0 ? "paid" : "unpaid");
    }

    public static void orderQueryConfirm(Activity activity, MzPayListener listener) {
        int code = answer;
        reply(listener, code, null, code == 0 ? "order confirmed" : "no confirmed order");
    }

    private static void reply(final MzPayListener listener, final int code, final Bundle info, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPayResult(code, info, msg);
            }
        });
    }
}
