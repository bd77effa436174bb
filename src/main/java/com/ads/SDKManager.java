/*
 * Connects a Unity game to a game-center payment SDK for one fixed in-app purchase. initSDK
 * registers the app with the platform; init then stores the Activity that later calls use, reloads
 * saved request IDs from SharedPreferences and schedules a pending-order check. pay builds a
 * signed order Bundle and records its request ID. On success or SMS success it tells the Unity
 * object "UI Controller" to run UnlockTrain with "6". patchOrder asks the platform to confirm
 * earlier orders and sends the same unlock message for confirmed ones.
 */
package com.ads;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.meizu.gamesdk.model.callback.MzPayListener;
import com.meizu.gamesdk.offline.core.MzGameCenterPlatform;
import com.meizu.gamesdk.utils.MD5Utils;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class SDKManager {

    public static final String MZ_APP_ID = "YOUR_APP_ID";
    public static final String MZ_APP_KEY = "YOUR_APP_KEY";
    public static final String MZ_APP_SECRET = "YOUR_APP_SECRET";


    /**
     * Set only by init; pay, generatePayInfo, saveRequestIdList, getRequestIdList and patchOrder
     * all dereference it, so init must run before any of them.
     */
    private static Activity mActivity;

    /**
     * Holds the request IDs built by generatePayInfo, mirrored into the "RequestIdList"
     * preferences file and reloaded from there by init.
     */
    private static List<String> requestIdList = new ArrayList<String>();

    /**
     * Called with the Application before init, passing the app ID and key constants.
     */
    public static void initSDK(Application application) {
        MzGameCenterPlatform.init(application, MZ_APP_ID, MZ_APP_KEY);
    }

    public static void init(Activity activity) {
        mActivity = activity;
        getRequestIdList();
        MzGameCenterPlatform.onActivityCreate(mActivity);
        // Confirm orders that were not delivered, after a short delay
        AdManger.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 5 * 1000 = 5000 ms after init posts it, so mActivity is already set when
                // patchOrder uses it.
                patchOrder();
            }
        }, 5 * 1000);
    }

    public static void exit() {
    }

    public static void checkUpdate() {
    }

    public static void pay() {
        MzGameCenterPlatform.singlePay(mActivity, generatePayInfo(), new MzPayListener() {

            @Override
            public void onPayResult(int code, Bundle info, String msg) {
                // orderId stays null when the SDK passes no Bundle, so the toasts below then show
                // "null".
                String orderId = null;
                if (info != null) {
                    orderId = info.getString("orderId");
                }
                if (code == 0) { // success
                    // Only codes 0 and -1 unlock; every other code just shows a toast.
                    UnityPlayer.UnitySendMessage("UI Controller", "UnlockTrain", "6");
                    Toast.makeText(mActivity, "支付成功:" + orderId, Toast.LENGTH_SHORT).show();
                } else if (code == -1) { // msg has success
                    UnityPlayer.UnitySendMessage("UI Controller", "UnlockTrain", "6");
                    Toast.makeText(mActivity, "短信支付:" + orderId, Toast.LENGTH_SHORT).show();
                } else if (code == 2) {// cancel
                    Toast.makeText(mActivity, "用户取消:" + orderId, Toast.LENGTH_SHORT).show();
                } else if (code == 6) { // exist,just prompt msg and dont buy the
                    // goods again
                    Toast.makeText(mActivity, "重复支付:" + orderId, Toast.LENGTH_SHORT).show();
                } else if (code == 5) {
                    Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                } else { // failed
                    Toast.makeText(mActivity, "支付失败:" + code + "," + msg, Toast.LENGTH_SHORT).show();
                }
                // Logged for every result code, after the branch.
                Log.e("MzGameSDK", msg + code);
            }
        });
    }

    private static Bundle generatePayInfo() {
        String appId = "YOUR_APP_ID";
        String userId = "Train";
        String price = "2";
        // requestId is the current time in milliseconds as text, so two orders built in the same
        // millisecond get the same ID; createTime comes from a second clock read and may differ
        // from it.
        String requestId = System.currentTimeMillis() + "";
        String productId = "006";
        String subject = "双层特快";
        String body = "";
        int payType = 0;
        long createTime = System.currentTimeMillis();
        // The signed text joins the fields in alphabetical key order with "&", then appends ":"
        // and the secret, e.g.
        // "app_id=...&cp_order_id=1700&create_time=1701&pay_type=0&product_body=&product_id=006&...&user_info=Train:"
        // plus the secret.
        StringBuilder data = new StringBuilder();
        data.append("app_id=").append(appId).append("&");
        data.append("cp_order_id=").append(requestId).append("&");
        data.append("create_time=").append(createTime).append("&");
        data.append("pay_type=").append(payType).append("&");
        data.append("product_body=").append(body).append("&");
        data.append("product_id=").append(productId).append("&");
        data.append("product_subject=").append(subject).append("&");
        data.append("total_price=").append(price).append("&");
        data.append("user_info=").append(userId);
        data.append(":").append(MZ_APP_SECRET);

        String sign = MD5Utils.sign(data.toString());
        Log.e("MzGameSDK", sign);
        String signType = "md5";
        // The Bundle carries the same values under the SDK's key names, so a value changed here
        // but not in the signed text would no longer match sign.
        Bundle bundle = new Bundle();

        bundle.putString("orderAppid", appId);
        bundle.putString("cpInfo", userId);
        bundle.putString("amount", price);
        bundle.putString("orderId", requestId);
        bundle.putString("productBody", body);
        bundle.putString("productId", productId);
        bundle.putString("productSubject", subject);
        bundle.putInt("payType", payType);

        bundle.putString("sign", sign);
        bundle.putString("signType", signType);
        bundle.putLong("createTime", createTime);

        // Recorded and saved before the Bundle reaches singlePay, so the ID is on disk even if the
        // app stops during payment.
        requestIdList.add(requestId);
        saveRequestIdList();

        return bundle;
    }

    public static void saveRequestIdList() {
        // Mode 0 is private mode. "RequestIdNums" holds the count and item_0 to item_(n-1) the
        // IDs; two IDs write RequestIdNums=2, item_0 and item_1. Keys left from an earlier, longer
        // list are not read back because the count bounds the load loop.
        SharedPreferences settings = mActivity.getSharedPreferences("RequestIdList", 0);

        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("RequestIdNums", requestIdList.size());// 数据个数

        for (int i = 0; i < requestIdList.size(); i++) {
            editor.putString("item_" + i, requestIdList.get(i));
        }
        editor.commit();

    }

    public static void getRequestIdList() {
        // Clearing first keeps a repeated call from duplicating entries; with no saved count, nums
        // is 0 and the list stays empty, and a missing item key yields an empty string.
        requestIdList.clear();
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences("RequestIdList", 0);
        int nums = sharedPreferences.getInt("RequestIdNums", 0);
        for (int i = 0; i < nums; i++) {
            String request_Id = sharedPreferences.getString("item_" + i, "");
            requestIdList.add(request_Id);
        }

    }

    public static void patchOrder() {

        // Confirmed orders unlock only on code 0 or -1; other codes are just logged.
        MzGameCenterPlatform.orderQueryConfirm(mActivity, new MzPayListener() {
            @Override
            public void onPayResult(int code, Bundle info, String msg) {
                String orderId = null;
                if (info != null) {
                    orderId = info.getString("orderId");
                }
                if (code == 0) { // success

                    UnityPlayer.UnitySendMessage("UI Controller", "UnlockTrain", "6");

                } else if (code == -1) { // msg has success
                    UnityPlayer.UnitySendMessage("UI Controller", "UnlockTrain", "6");

                }
                Log.e("MzGameSDK", msg + code);
            }
        });
    }
}
