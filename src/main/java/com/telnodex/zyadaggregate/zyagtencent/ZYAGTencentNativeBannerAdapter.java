/*
 * Builds a banner out of a native ad from the com.qq.e SDK. loadAd inflates a layout, points an
 * AQuery helper at it and asks for one ad. onADLoaded then takes the first item, tells the
 * delegate, and calls showAD to fill in the title, description, image and action label and to wire
 * the clicks. The inflated layout is stored in the inherited bannerView, which blocks further
 * loads until unload empties it and clears the field. The NativeAD loader is created once and
 * reused; failure comes either as an empty list or through onNoAD.
 */
package com.telnodex.zyadaggregate.zyagtencent;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;
import com.telnodex.zyadaggregate.ZYAGAdPlatformBannerAdapter;
import com.telnodex.zyadaggregate.ZYAdAggregate;

import java.util.List;

public class ZYAGTencentNativeBannerAdapter extends ZYAGAdPlatformBannerAdapter
		implements NativeAD.NativeAdListener {

	private NativeAD bannerAd;

	private ViewGroup viewGroup;

	/**
	 * Child of the inflated layout that exposure is reported against.
	 */
	private RelativeLayout native_ad_container;
	private NativeADDataRef adItem;
	/**
	 * Cached copy of the ad image, used only to work out the icon view's width.
	 */
	Bitmap bannerIcon;
	private AQuery mAQuery;

	@Override
	public boolean autoRefreshStoppable() {
		return true;
	}

	@Override
	public float minAutoRefreshInterval() {
		return 30;
	}

	@Override
	public void loadAd() {
		if (bannerView != null)
			return;

		if (getConfig() == null || getConfig().appId == null
				|| getConfig().appId.isEmpty() || getConfig().zoneId == null
				|| getConfig().zoneId.isEmpty()) {
			this.getDelegate().onFailToReceiveAd(this,
					ZYAdAggregate.ErrorType.AdZoneIdEmpty);
			return;
		}

		// Created on the first load only and kept through unload, so it keeps the appId and zoneId
		// of that first config.
		if (bannerAd == null) {
			bannerAd = new NativeAD(this.getContainerActivity(), getConfig().appId,
					getConfig().zoneId, this);
		}

		viewGroup = (ViewGroup) LayoutInflater.from(this.getContainerActivity())
				.inflate(R.layout.activity_gdtnative_banner, null);
		native_ad_container = viewGroup.findViewById(R.id.native_ad_container);
		mAQuery = new AQuery(this.getContainerActivity(), viewGroup);

		// Asks for a single ad; the answer arrives in onADLoaded or onNoAD.
		bannerAd.loadAD(1);

		// The empty layout becomes the banner right after the request, and showAD fills it in once
		// data arrives.
		bannerView = this.viewGroup;

	}

	private void showAD() {
		mAQuery.id(R.id.logo_tv).text("        GDT|广告");

		// 数据填充
		mAQuery.id(R.id.title_tv).text(adItem.getTitle());
		mAQuery.id(R.id.desc_tv).text(adItem.getDesc());
		mAQuery.id(R.id.icon_iv).image(adItem.getImgUrl(), false, true);
		mAQuery.id(R.id.action_bn).text(getADButtonText());
		// getCachedImage returns a bitmap only if AQuery already holds the image; otherwise the
		// icon keeps its layout width.
		bannerIcon = mAQuery.getCachedImage(adItem.getImgUrl());
		if (bannerIcon != null) {
			int bHeight = bannerIcon.getHeight();
			int bWidth = bannerIcon.getWidth();
			// Keeps the image's aspect ratio at a height of 57: a 200x100 image gives 57 * 200 /
			// 100 = 114. Multiplying first stops integer division from cutting the ratio to 0 or
			// 1.
			mAQuery.id(R.id.icon_iv).width(57 * bWidth / bHeight);
		}

		// Exposure is reported against the banner's own native_ad_container.
		adItem.onExposured(native_ad_container);

		// Both the action button and the click area pass the tapped view to adItem.onClicked; the
		// delegate's onClicked is not called here.
		mAQuery.id(R.id.action_bn).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				adItem.onClicked(v);
			}
		});
		mAQuery.id(R.id.click_ad_bn).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				adItem.onClicked(v);
			}
		});
		mAQuery.id(R.id.close_bn).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the banner without unloading it; the layout stays in bannerView.
				if (bannerView != null) {
					bannerView.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * Picks the action label from isAPP and the integer status code. Unknown codes fall back to
	 * the same label as non-app ads. Status 4 with progress 35 gives the download label followed
	 * by "35%", and progress 0 adds nothing.
	 */
	private String getADButtonText() {
		String action;
		if (adItem == null) {
			action = "……";
		} else if (!adItem.isAPP()) {
			action = "查看详情";
		} else {
			int status = adItem.getAPPStatus();
			if (status == 0) {
				action = "点击下载";
			} else if (status == 1) {
				action = "点击启动";
			} else if (status == 2) {
				action = "点击更新";
			} else if (status == 4) {
				int progress = adItem.getProgress();
				action = "下载中" + (progress > 0 ? progress + "%" : "");
			} else if (status == 8) {
				action = "下载完成";
			} else if (status == 16) {
				action = "下载失败,点击重试";
			} else {
				action = "查看详情";
			}
		}
		return action;
	}

	@Override
	public void unload() {
		// Guarded by bannerAd, which exists after any load that passed the config check.
		if (bannerAd != null) {
			// Empties the inflated layout and drops bannerView, so the next loadAd() inflates a new
			// one. bannerAd is kept.
			viewGroup.removeAllViews();
			bannerView = null;
		}
	}

	@Override
	public void onADLoaded(List<NativeADDataRef> list) {
		// Only the first item is used, since loadAd asks for one.
		if (list.size() > 0) {
			adItem = list.get(0);
			getDelegate().onReceiveAd(this);
			showAD();

			// The action button is shown only after a filled ad, and hidden when the list comes
			// back empty.
			mAQuery.id(R.id.action_bn).visibility(View.VISIBLE);
		} else {
			Log.i("ZYAG_GDTBanner", "NOADReturn");
			mAQuery.id(R.id.action_bn).visibility(View.INVISIBLE);
			this.getDelegate().onFailToReceiveAd(this,
					ZYAdAggregate.ErrorType.PlatformAdFailed, "NOADReturn");
		}
	}

	@Override
	public void onNoAD(AdError error) {
		Log.i("ZYAG_GDTBanner", String.format("onNoAD, error code: %d, error msg: %s",
				error.getErrorCode(), error.getErrorMsg()));

		getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.PlatformAdFailed,
				error.getErrorMsg());
	}

	/**
	 * Status changes are ignored, so the label set in showAD stays as it was.
	 */
	@Override
	public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
	}

	@Override
	public void onADError(NativeADDataRef nativeADDataRef, AdError error) {
		// Errors on a single item are only logged and never reach the delegate.
		Log.i("ZYAG_GDTBanner",  String.format("onADError, error code: %d, error msg: %s",
				error.getErrorCode(), error.getErrorMsg()));
	}
}
