/*
 * Shared intent extra key and the service's base web address.
 */
package com.evberel.instazoom;

public class MyConstants {
    public static final String bundleProfile = "profile";
    public static String serviceUrl = "https://www.instagram.com";
}
