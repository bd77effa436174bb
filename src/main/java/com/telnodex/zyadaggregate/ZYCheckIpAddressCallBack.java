/*
 * Callback receiving an IP address check's result as one boolean.
 */
package com.telnodex.zyadaggregate;

public interface ZYCheckIpAddressCallBack {
    void checkIpAddressCallBack(boolean isIncluded);
}
