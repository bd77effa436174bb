/*
 * At process start, initializes SDKManager first, then AdManger's analytics setup.
 */
package com.ads;

import com.meizu.gamesdk.offline.core.MzGameApplication;

public class ADApplication extends MzGameApplication {
	@Override
	public void onCreate() {

		SDKManager.initSDK(this);
		
		AdManger.initSDK(this);
	}

}
