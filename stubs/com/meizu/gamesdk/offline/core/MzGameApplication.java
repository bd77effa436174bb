// Stand-in for the Meizu game SDK's Application base class.
package com.meizu.gamesdk.offline.core;

import android.app.Application;

public class MzGameApplication extends Application {
}
