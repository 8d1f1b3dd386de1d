package com.velsavio.siegeheroskynet;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
