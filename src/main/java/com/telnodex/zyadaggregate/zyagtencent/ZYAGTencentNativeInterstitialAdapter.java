/*
 * Shows a full-screen interstitial built from a native ad of the com.qq.e SDK. loadAd inflates a
 * layout, adds it hidden over the activity content and asks for one ad. onADLoaded keeps the first
 * item and sets _ready, which isAdAvailable reports. showAd reveals the layer, fills it, reports
 * exposure and display, and wires the click and close buttons. unload clears _ready and removes
 * the layer, and loadAd calls it first whenever a layer is left from an earlier load.
 */
package com.telnodex.zyadaggregate.zyagtencent;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;
import com.telnodex.zyadaggregate.ZYAGAdPlatformInterstitialAdapter;
import com.telnodex.zyadaggregate.ZYAdAggregate;

import java.util.List;

public class ZYAGTencentNativeInterstitialAdapter extends
		ZYAGAdPlatformInterstitialAdapter implements NativeAD.NativeAdListener {

	private NativeAD interstitialAd;
	/**
	 * True only from a filled onADLoaded until the next loadAd, unload or onNoAD.
	 */
	private boolean _ready;
	private ViewGroup viewGroup;
	private RelativeLayout native_ad_container;
	private NativeADDataRef adItem;
	private AQuery mAQuery;

	@Override
	public void loadAd() {
		// Cleared first, so isAdAvailable is false while loading, even if the config check then
		// fails.
		_ready = false;
		if (getConfig() == null || getConfig().appId == null
				|| getConfig().appId.isEmpty() || getConfig().zoneId == null
				|| getConfig().zoneId.isEmpty()) {
			this.getDelegate().onFailToReceiveAd(this,
					ZYAdAggregate.ErrorType.AdZoneIdEmpty);
			return;
		}

		// The loader is made once and reused across loads and unloads.
		if (interstitialAd == null) {
			interstitialAd = new NativeAD(this.getContainerActivity(),
					getConfig().appId, getConfig().zoneId,
					this);
		}

		// Each load inflates a new layout and adds it as the full-screen layer over the activity
		// content, in place of the layer of an earlier load.
		if (viewGroup != null)
			unload();
		viewGroup = (ViewGroup) LayoutInflater.from(this.getContainerActivity())
				.inflate(R.layout.activity_gdtnative_intertitial, null);
		native_ad_container = viewGroup.findViewById(R.id.native_ad_container);
		mAQuery = new AQuery(this.getContainerActivity(), viewGroup);

		// Fills the activity in both directions, but stays hidden until showAd.
		this.getContainerActivity().addContentView(viewGroup,
				new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.FILL_PARENT));
		viewGroup.setVisibility(View.INVISIBLE);

		interstitialAd.loadAD(1);

	}

	@Override
	public void showAd() {
		// Relies on adItem set by onADLoaded, so callers check isAdAvailable before showing.
		if (viewGroup != null) {
			viewGroup.setVisibility(View.VISIBLE);
		}

		// 数据填充
		mAQuery.id(R.id.title_tv).text(adItem.getTitle());
		mAQuery.id(R.id.desc_tv).text(adItem.getDesc());
		mAQuery.id(R.id.icon_iv).image(adItem.getIconUrl());
		mAQuery.id(R.id.iv_main).image(adItem.getImgUrl());
		adItem.onExposured(native_ad_container);

		// Display is reported after the exposure has been sent to the SDK.
		getDelegate().onDisplay(this);
		mAQuery.id(R.id.inter_bn).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A click is reported both to the SDK item and to the delegate.
				adItem.onClicked(v);
				getDelegate().onClicked(ZYAGTencentNativeInterstitialAdapter.this);
			}
		});
		mAQuery.id(R.id.close_bn).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (viewGroup != null) {
					// The layer stays attached to the activity until unload or the next loadAd
					// removes it.
					viewGroup.setVisibility(View.GONE);
					getDelegate().onComplete(ZYAGTencentNativeInterstitialAdapter.this);
				}
			}
		});
	}

	@Override
	public boolean isAdAvailable() {
		return _ready;
	}

	@Override
	public void unload() {
		_ready = false;

		if (interstitialAd != null) {
			// Empties the layer and takes it out of the activity.
			viewGroup.removeAllViews();
			// Removes the layer only while it is still attached, so a second unload finds no
			// parent and skips this step.
			if (viewGroup.getParent() != null)
				((ViewGroup) viewGroup.getParent()).removeView(viewGroup);
		}
	}

	@Override
	public void onADLoaded(List<NativeADDataRef> list) {
		// Only the first item is kept, since loadAd asks for one.
		if (list.size() > 0) {
			adItem = list.get(0);
			getDelegate().onReceiveAd(this);
			_ready = true;
		} else {
			Log.i("ZYAG_GDT插屏", "NOADReturn");
			this.getDelegate().onFailToReceiveAd(this,
					ZYAdAggregate.ErrorType.PlatformAdFailed, "NOADReturn");
			_ready = false;
		}
	}

	@Override
	public void onNoAD(AdError error) {
		// A failed load leaves nothing to show, so the ready flag is dropped before telling the
		// delegate.
		_ready = false;
		this.getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.PlatformAdFailed,
				error.getErrorMsg());
	}

	@Override
	public void onADStatusChanged(NativeADDataRef nativeADDataRef) {

	}

	@Override
	public void onADError(NativeADDataRef nativeADDataRef, AdError error) {
		// Errors on a single item are only logged and never reach the delegate.
		Log.i("ZYAG_GDT插屏", String.format("onADError, error code: %d, error msg: %s",
				error.getErrorCode(), error.getErrorMsg()));
	}
}
