/*
 * Static coordinator for the ads and analytics of a single game Activity. initSDK runs from the
 * Application; init stores the Activity, initializes decode and the ZYAdAggregate delegate, then
 * creates the interstitial, banner and video ads. getAdType picks the provider on each call: 0
 * means the AdBanner, InterstitialAd and ShenQiVideo classes, and 1 means ZYAGInitializer zones.
 * The game calls showIAd with a source and index, which are saved in adfrom and adindex and read
 * later by createDialog, getTrainName and reward. Banner failures and closes schedule a new
 * initBanner after 30 seconds on the static main-looper handler.
 */
package com.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.androidquery.AQuery;
import com.shenqi.listener.AdBannerListener;
import com.shenqi.listener.InterstitialAdListener;
import com.shenqi.listener.VideoAdListener;
import com.shenqi.sdk.AdBanner;
import com.shenqi.sdk.InterstitialAd;
import com.shenqi.sdk.ShenQiVideo;
import com.theKezi.decode;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;
import com.unity3d.player.UnityPlayer;
import com.telnodex.zyadaggregate.IZYAdAggregateDelegate;
import com.telnodex.zyadaggregate.ZYAGAdPlatformConfig;
import com.telnodex.zyadaggregate.ZYAdAggregate;
import com.telnodex.zyadaggregate.thirdparty.ZYAGInitializer;

import java.util.Random;

public class AdManger {
	private static final String	SQ_B_ID			= "";
	private static final String	SQ_I_ID			= "";
	private static final String	SQ_V_ID			= "";

	private static final String DECODE_CHANNEL = "2005";
	private static final String DECODE_ID = "";
	
	private static final String ZY_AD_B_ZONE_NAME = "banner";
	private static final String ZY_AD_I_ZONE_NAME = "";
	private static final String ZY_APP_ID = "";

	private static final int VIEW_ID_AD_BG = 10001;
	private static final int VIEW_ID_AD_LOGO = 10002;
	private static final int VIEW_ID_AD_CLOSE = 10003;

	private static AQuery mAQuery;
	static Activity mActivity;
	private static InterstitialAd mInterstitialAd;
	private static AdDialog mDialog;

	static AdBanner mBannerAd;
	private static FrameLayout mBannerContainer;



	private static boolean isFirst = false;

	/**
	 * Percent chance per decode.getNumber() index, used by canShow(1): indices 0 to 5 give 40%,
	 * and any index from 6 upward gives false. mistakerate is empty, so canShow(2) always returns
	 * false.
	 */
	private static int[]	showrate		= new int[]{40,40,40,40,40,40};
	private static int[]	mistakerate		= new int[]{};

	/**
	 * -1 means no source; reward only acts when adfrom is positive.
	 */
	private static int adfrom = -1;
	private static int adindex = -1;

	public static void initSDK(Application application)
	{
		// Called from ADApplication.onCreate, before any Activity exists.
		UMConfigure.init(application, 1, null);
		UMGameAgent.setScenarioType(application, MobclickAgent.EScenarioType.E_UM_GAME);
	}

	public static void init(Activity activity)
	{
		// Every other method here uses mActivity, so init must run before any show or init call.
		mActivity = activity;

		UMGameAgent.init(mActivity);

		decode.init(mActivity, activity, DECODE_ID, DECODE_CHANNEL);

		ZYAdAggregate.instance().setIncludeProvince("");
		
		ZYAdAggregate.instance().init(activity, ZY_APP_ID);
		
		ZYAGInitializer.registerPlatforms();
		
		// The delegate is assigned before the remote config refresh further down, so the success
		// callback below can reach it.
		ZYAdAggregate.instance().delegate = new IZYAdAggregateDelegate() {
			
			@Override
			public void onRefreshRemoteConfigSucccess() {
				// Aggregator zones are set up only for type 1; type 0 uses its own ad objects.
				if(getAdType()!=0){
					ZYAGInitializer.initBanner(ZY_AD_B_ZONE_NAME, 150, 150, mActivity);
					ZYAGInitializer.initInterstitial(ZY_AD_I_ZONE_NAME, mActivity);
				}
			}
			
			@Override
			public void onRefreshRemoteConfigFailed(String reason) {
				
			}
			
			@Override
			public void onFailToReceiveAd(ZYAGAdPlatformConfig platformConfig, ZYAdAggregate.ErrorType errorType) {
				// A failed banner is retried through initBanner after 30 seconds; interstitial
				// failures are ignored.
				if (platformConfig.zoneName.equals(ZY_AD_B_ZONE_NAME)) {
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							initBanner();
						}
					}, 30000);
				} else if (platformConfig.zoneName.equals(ZY_AD_I_ZONE_NAME)) {
					
				}
				
			}
			
			@Override
			public void onAdSkipped(ZYAGAdPlatformConfig platformConfig) {
				if (platformConfig.zoneName.equals(ZY_AD_B_ZONE_NAME)) {
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							initBanner();
						}
					}, 30000);
				}
				
			}
			
			@Override
			public void onAdRequest(ZYAGAdPlatformConfig platformConfig) {
				
			}
			
			@Override
			public void onAdReceived(ZYAGAdPlatformConfig platformConfig) {
				
			}
			
			@Override
			public void onAdDisplay(ZYAGAdPlatformConfig platformConfig) {
				if (platformConfig.zoneName.equals(ZY_AD_B_ZONE_NAME)) {
					
				} else if (platformConfig.zoneName.equals(ZY_AD_I_ZONE_NAME)) {
					
				}
				
			}
			
			@Override
			public void onAdComplete(ZYAGAdPlatformConfig platformConfig) {
				
			}
			
			@Override
			public void onAdClick(ZYAGAdPlatformConfig platformConfig) {
				
			}
		};

		ZYAGInitializer.refreshRemoteConfigs();

		initIAd();
		initBanner();

		initVideo();
	}

	public static  void  initIAd(){
		// The ready listener shows the ad at once, so loadInterstitialAd in showI2 both loads and
		// displays it.
		mInterstitialAd = new InterstitialAd(mActivity, SQ_I_ID);
		//设置广告监听器
		mInterstitialAd.setInterstitialAdListener(new InterstitialAdListener() {
			@Override
			public void onInterstitialAdReady() {
				mInterstitialAd.showInterstitialAd(mActivity);
			}

			@Override
			public void onInterstitialAdFailed(String msg) {
			}

			@Override
			public void onInterstitialAdShow() {
			}

			@Override
			public void onInterstitialAdClose() {
			}

			@Override
			public void onInterstitialAdClick() {
			}
		});
	}

	public static  void  initBanner(){
		// Type 0 builds a new AdBanner on each call. Its error and close handlers destroy it and
		// schedule another initBanner in 30 seconds, so the banner keeps reloading.
		if(getAdType()==0){
			// 添加Banner广告
			mBannerAd = new AdBanner(mActivity , SQ_B_ID);
			//设置Banner监听器
			mBannerAd.setAdBannerListener(new AdBannerListener() {
				@Override
				public void onAdShow(Object o) {
				}

				@Override
				public void onAdError(String s) {
					if (mBannerAd != null) {
						mBannerAd.destory();
					}
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							initBanner();
						}
					}, 30000);
				}

				@Override
				public void onAdClick() {
				}

				@Override
				public void onAdClose() {
					if (mBannerAd != null) {
						mBannerAd.destory();
					}
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							initBanner();
						}
					}, 30000);
				}
			});

			// The full-screen container is added to the Activity only once; later calls reuse it,
			// and removeAllViews drops the old banner before the new one is pinned to the top
			// right.
			if (mBannerContainer == null) {
				mBannerContainer = new FrameLayout(mActivity);
				FrameLayout.LayoutParams rootLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				mActivity.addContentView(mBannerContainer, rootLP);
			}

			mBannerContainer.removeAllViews();

			// 添加Banner

			FrameLayout.LayoutParams wl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			wl.gravity = Gravity.RIGHT | Gravity.TOP;
			mBannerContainer.addView(mBannerAd, wl);
		}else{
			// Type 1 refreshes the aggregator banner by hiding it and then showing it again.
			ZYAGInitializer.hideBanner(ZY_AD_B_ZONE_NAME);
			ZYAGInitializer.showBannner(ZY_AD_B_ZONE_NAME);
		}
	}

	public static void initVideo() {
		ShenQiVideo.getInstance().init(mActivity, SQ_V_ID, new VideoAdListener() {
			@Override
			public void onVideoAdReady() {
			}

			@Override
			public void onVideoAdClose() {
				// After a close or a failed load, the next video is requested at once, so one is
				// ready for the next showVideo.
				ShenQiVideo.getInstance().fetchedVideoAd();
			}

			@Override
			public void onVideoAdPlayProgress(int i, int i1) {

			}

			@Override
			public void onVideoAdPlayFailed(String s) {

			}

			@Override
			public void onVideoAdFailed(String s) {
				ShenQiVideo.getInstance().fetchedVideoAd();
			}

			@Override
			public void onVideoAdPlayComplete() {

			}
		});
		//请求视频广告
		ShenQiVideo.getInstance().fetchedVideoAd();
	}

	public static void showVideo(){
		// If no video is ready, this call only requests one and nothing plays.
		if (ShenQiVideo.getInstance().isVideoReady()) {
			ShenQiVideo.getInstance().playVideoAd();
		} else {
			ShenQiVideo.getInstance().fetchedVideoAd();
		}
	}



	public static void showI(){
		// Clears the source, so a later reward() sends nothing for this path.
		adfrom=-1;
		adindex=-1;
		showI2();
	}
	/**
	 * Type 0 starts a load that the listener shows when ready; type 1 shows on the UI thread, and
	 * only if the zone has an ad available.
	 */
	public static void showI2(){
		if(getAdType()==0){
			mInterstitialAd.loadInterstitialAd();
		}else{
			if(ZYAGInitializer.isInterstitialAvalible(ZY_AD_I_ZONE_NAME)){
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ZYAGInitializer.showInterstitial(ZY_AD_I_ZONE_NAME);
					}
				});
			}
		}
	}

	/**
	 * Routing: source 4 shows an interstitial by canShow(1) chance; source 1 with index 6 calls
	 * SDKManager.pay; other source-1 calls and all source-2 calls show an ad and then reward at
	 * once, without waiting for any ad callback; any other source, such as 3, opens the dialog.
	 */
	public static void showIAd(int idin, int adid)
	{
		Log.e("", idin + " : " + adid);
		adfrom = idin;
		adindex = adid;

		if(adfrom == 4)
		{
			if(canShow(1))
			showI2();
		}
		else if(adfrom == 1)
		{
			if(adindex == 6)
			{
				SDKManager.pay();
			}
			else
			{
				if(getAdType()==0){
					showVideo();
				}else{
					showI2();
				}
				reward();
			}
		}
		else if(adfrom == 2)
		{
			showI2();
			reward();
		}
		else
			createDialog().show();
	}

	/**
	 * Picks the table by idin and the entry by decode.getNumber(). For example, index 2 gives 40,
	 * and a draw from 0 to 99 succeeds when it is below 40, which is 40 of 100 values. An unknown
	 * idin or an index past the table gives false.
	 */
	public static boolean canShow(int idin)
	{
		int[] rates = null;
		boolean can = false;

		int rateIndex = decode.getNumber();
		switch (idin)
		{
			case 1:
				rates = showrate;
				break;
			case 2:
				rates = mistakerate;
				break;
			default:
				return can;
		}

		if(rates.length > rateIndex)
		{
			int per = rates[rateIndex];
			// A new Random is seeded with the current time on every call.
			int ran = new Random(System.currentTimeMillis()).nextInt(100);
			Log.e("randomvalue", ran+"");
			if (ran < per)
				can = true;
		}

		return can;
	}

	public static void onDestroy() {

		// Clearing the handler cancels any pending 30-second banner retries before the ad objects
		// are destroyed.
		handler.removeCallbacksAndMessages(null);
		if (mBannerAd != null) {
			mBannerAd.destory();
		}
		if(mInterstitialAd != null){
			mInterstitialAd.destory();
		}

	}

	public static void onPause() {
		UMGameAgent.onPause(mActivity);
	}

	public static void onResume() {
		UMGameAgent.onResume(mActivity);
	}



	public static Dialog createDialog() {

		String title = "";
		String msg = "";

		// The message depends on adfrom: case 1 inserts getTrainName(), case 3 uses fixed text,
		// and other values keep the initial message.
		switch (adfrom)
		{
			case 1:
				msg = String.format("\u662f\u5426\u89e3\u9501%s\u5217\u8f66\uff1f", getTrainName());
				break;
			case 2:
				msg = String.format("", adindex);
				break;
			case 3:
				msg = "\u662f\u5426\u539f\u5730\u590d\u6d3b\u7ee7\u7eed\u6e38\u620f\uff1f";
				break;
			default:
				break;
		}

		// The dialog cannot be cancelled, so the user must press one of the buttons. Both buttons
		// show an ad, but only the positive one calls reward.
		AlertDialog dialog = new AlertDialog.Builder(mActivity).setTitle(title).setMessage(msg)
				.setCancelable(false).setPositiveButton("", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (getAdType() == 0) {
							showVideo();
						} else {
							showI2();
						}
						reward();
					}
				}).setNegativeButton("", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (getAdType() == 0) {
							showVideo();
						} else {
							showI2();
						}

					}
				}).create();

		return dialog;
	}

	public static String getTrainName() {
		String trainName = "";

		// Maps adindex values 2 to 6 to labels; any other index keeps the initial value.
		switch (adindex) {
			case 2:
				trainName = "\u7ef4\u591a\u5229\u4e9a\u7279\u5feb";
				break;
			case 3:
				trainName = "";
				break;
			case 4:
				trainName = "";
				break;
			case 5:
				trainName = "";
				break;
			case 6:
				trainName = "";
				break;
			default:
				break;
		}

		return trainName;
	}

	public static void reward() {
		// Source 1 sends UnlockTrain and source 2 sends UnlockLevel to "UI Controller"; source 3
		// sends RespwanGame to "_AppsoleutUnityAd". Each passes adindex as a string, and any other
		// source sends nothing.
		if(adfrom > 0)
			switch(adfrom)
			{
				case 1:
					UnityPlayer.UnitySendMessage("UI Controller", "UnlockTrain", adindex+"");
					break;
				case 2:
					UnityPlayer.UnitySendMessage("UI Controller", "UnlockLevel", adindex+"");
					break;
				case 3:
					UnityPlayer.UnitySendMessage("_AppsoleutUnityAd", "RespwanGame", adindex+"");
					break;
				default:
					break;
			}
	}

	public static void print(String msg){
		Log.e("AdManager", msg + "");
	}

	public static void printStackTrace(){
		Log.e("printStackTrace", android.util.Log.getStackTraceString(new Throwable()));
	}

	public static Drawable getDrawable(Context context,String fileName){
		Drawable drawable = null;
		AssetManager assetManager =context.getAssets();
		try {
			// Returns null if the asset is missing or cannot be decoded.
			drawable=BitmapDrawable.createFromStream(assetManager.open(fileName), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return drawable;
	}

	public static int dp2px(Activity activity, float dpValue) {
		final float scale = activity.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, which
		// truncates to 28.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Returns 0 when decode.getNumber() is 0. Otherwise it returns 0 if isIncludeProvince is true
	 * and 1 if not. It is evaluated on every call, so the provider can change between calls.
	 */
	public static int getAdType(){
		int adType = 0;
		int number = decode.getNumber();
		if (number!=0) {
			boolean isInclude = ZYAdAggregate.instance().isIncludeProvince();
			adType = isInclude?0:1;
		}
		return adType;
	}

	/**
	 * Main-looper handler used only for delayed banner retries; handleMessage takes no action for
	 * any message.
	 */
	public static Handler handler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					
					break;

				default:
					break;
			}
		}
	};

}
