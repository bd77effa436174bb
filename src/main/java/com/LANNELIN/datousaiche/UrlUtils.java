package com.LANNELIN.datousaiche;

public class UrlUtils {

    /** The address as a request URL: one without a scheme is taken as http. */
    public static String buildUrl(String address) {
        return address.contains("://") ? address : "http://" + address;
    }
}
