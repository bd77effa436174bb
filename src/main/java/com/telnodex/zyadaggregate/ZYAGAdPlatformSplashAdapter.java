/*
 * Adds nothing to ZYAGAdPlatformAdapter; splash adapters extend it.
 */
package com.telnodex.zyadaggregate;

public abstract class ZYAGAdPlatformSplashAdapter extends ZYAGAdPlatformAdapter {
}
