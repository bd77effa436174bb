/*
 * Runs a splash ad from the com.qq.e SDK inside a splash layout that replaces the activity's
 * content. loadAd swaps in the layout, finds the container, skip text and placeholder image, and
 * can hide the app logo. It then builds the SplashAD with the container; no other call is made on
 * it, and showAd and unload do nothing. The SDK callbacks do the rest: onADPresent reports
 * receipt, sets _isReady and hides the placeholder, while onADDismissed, onNoAD and onADClicked
 * report a skip, a failure and a click.
 */
package com.telnodex.zyadaggregate.zyagtencent;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.telnodex.zyadaggregate.ZYAGAdPlatformSplashAdapter;
import com.telnodex.zyadaggregate.ZYAdAggregate;

public class ZYAGTencentSplashAdapter extends ZYAGAdPlatformSplashAdapter
		implements SplashADListener {

	private SplashAD _splashAD;
	private ViewGroup container;
	private static final String SKIP_TEXT = "点击跳过 %d";
	private TextView skipView;
	private ImageView splashHolder;
	private boolean _isReady = false;

	@Override
	public void loadAd() {
		if (getConfig() == null || getConfig().appId == null
				|| getConfig().appId.isEmpty() || getConfig().zoneId == null
				|| getConfig().zoneId.isEmpty()) {
			this.getDelegate().onFailToReceiveAd(this,
					ZYAdAggregate.ErrorType.AdZoneIdEmpty);
			return;
		}

		// Replaces whatever the activity was showing with the splash layout.
		this.getContainerActivity().setContentView(R.layout.activity_splash);
		container = this.getContainerActivity().findViewById(
				R.id.splash_container);
		skipView = this.getContainerActivity().findViewById(
				R.id.skip_view);

		skipView.setVisibility(View.INVISIBLE);
		splashHolder = this.getContainerActivity().findViewById(
				R.id.splash_holder);
		// The extra defaults to true, so the logo is hidden only when the launching intent sets it
		// to false.
		boolean needLogo = this.getContainerActivity().getIntent()
				.getBooleanExtra("need_logo", true);
		if (!needLogo) {
			this.getContainerActivity().findViewById(R.id.app_logo).setVisibility(View.GONE);
		}

		_splashAD = new SplashAD(this.getContainerActivity(), container,
				getConfig().appId, getConfig().zoneId, this);
	}

	@Override
	public void showAd() {
	}

	@Override
	public boolean isAdAvailable() {
		return _isReady;
	}

	@Override
	public void unload() {

	}

	@Override
	public void onADDismissed() {
		// Every dismissal is reported to the delegate as a skip.
		getDelegate().onSkipped(this);
	}

	@Override
	public void onNoAD(AdError adError) {
		_isReady = false;
		getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.PlatformAdFailed,
				adError.getErrorMsg());
	}

	@Override
	public void onADPresent() {
		getDelegate().onReceiveAd(this);
		_isReady = true;
		Log.i("AD_DEMO", "SplashADPresent");
		// The placeholder image is hidden once the ad is on screen.
		this.splashHolder.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onADClicked() {
		getDelegate().onClicked(this);
	}

	@Override
	public void onADTick(long millisUntilFinished) {
	}

	@Override
	public void onADExposure() {

	}

}
