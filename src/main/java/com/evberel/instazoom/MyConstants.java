package com.evberel.instazoom;

public class MyConstants {
    public static final String bundleProfile = "profile";
}
