/*
 * Shows a fixed-size banner from the com.qq.e ad SDK with a small close button over its top-right
 * corner, and passes the SDK's receive, failure and click callbacks to the aggregate's delegate.
 * loadAd builds the view once and stores it in the inherited bannerView. Later loads do nothing
 * until unload destroys the banner and clears that field. The banner's own refresh interval is set
 * to 0, and this adapter lets the aggregate's auto-refresh be stopped, with a minimum interval of
 * 30.
 */
package com.telnodex.zyadaggregate.zyagtencent;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.GDTLogger;
import com.telnodex.zyadaggregate.ZYAGAdPlatformBannerAdapter;
import com.telnodex.zyadaggregate.ZYAdAggregate;

public class ZYAGTencentBannerAdapter extends ZYAGAdPlatformBannerAdapter implements BannerADListener {

	/**
	 * Created by each loadAd that builds a banner; its own click hides it, and onADReceiv shows it
	 * again.
	 */
	private Button closeBtn;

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
		// A banner already exists, so repeated loads keep the same view and listener until unload.
		if (bannerView != null)
			return;
		// Both appId and zoneId must be non-empty; otherwise the failure is reported at once and
		// nothing is built.
		if (getConfig() == null || getConfig().appId == null
				|| getConfig().appId.isEmpty() || getConfig().zoneId == null
				|| getConfig().zoneId.isEmpty()) {
			this.getDelegate().onFailToReceiveAd(this,
					ZYAdAggregate.ErrorType.AdZoneIdEmpty);
			return;
		}

		// The close button is 16 dp square, turned into pixels with the activity's screen density.
		FrameLayout.LayoutParams exitParams = new FrameLayout.LayoutParams(
				dp2px(this.getContainerActivity(), 16),
				dp2px(this.getContainerActivity(), 16));
		BannerView banner = new BannerView(this.getContainerActivity(),
				ADSize.BANNER, getConfig().appId,
				getConfig().zoneId);
		banner.setRefresh(0);
		banner.setADListener(this);
		// Results come back through this adapter's BannerADListener methods, not through the
		// return value.
		banner.loadAD();

		closeBtn = new Button(this.getContainerActivity());
		// The drawable is looked up by the name "close" in the host app's package; if there is
		// none, getIdentifier gives 0 and the button gets no background.
		closeBtn.setBackgroundResource(this.getContainerActivity()
				.getResources().getIdentifier("close", "drawable",
						this.getContainerActivity().getPackageName()));
		exitParams.gravity = Gravity.TOP | Gravity.END;

		banner.addView(closeBtn, exitParams);

		// Assigned only once the banner is fully built, so the guard at the top never sees a
		// half-made banner.
		bannerView = banner;

		closeBtn.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Closing only hides the views; the SDK banner stays alive, and the next
					// onADReceiv makes both visible again.
					bannerView.setVisibility(View.INVISIBLE);
					closeBtn.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	public void unload() {
		if (bannerView == null)
			return;
		((BannerView) bannerView).setADListener(null);
		((BannerView) bannerView).destroy();

		bannerView = null;
	}

	@Override
	public void onNoAD(AdError adError) {
		getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.PlatformAdFailed,
				adError.getErrorMsg());
	}

	@Override
	public void onADReceiv() {
		getDelegate().onReceiveAd(this);

		// A received ad undoes an earlier tap on the close button.
		bannerView.setVisibility(View.VISIBLE);
		closeBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void onADExposure() {
		GDTLogger.i("On BannerAD Exposured");
	}

	@Override
	public void onADClosed() {
		GDTLogger.i("On BannerAD Closed");
	}

	@Override
	public void onADClicked() {
		GDTLogger.i("On BannerAD Clicked");
		// Only clicks reach the delegate; exposure, close and overlay events are just logged.
		getDelegate().onClicked(this);
	}

	@Override
	public void onADLeftApplication() {
		GDTLogger.i("On BannerAD AdLeftApplication");
	}

	@Override
	public void onADOpenOverlay() {
		GDTLogger.i("On BannerAD AdOpenOverlay");
	}

	@Override
	public void onADCloseOverlay() {
		GDTLogger.i("On BannerAD AdCloseOverlay");
	}

	/**
	 * Rounds to the nearest pixel: 16 dp at density 2.75 gives 16 * 2.75 + 0.5 = 44.5, cast to 44.
	 */
	private int dp2px(Activity activity, float dpValue) {
		final float scale = activity.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

}
