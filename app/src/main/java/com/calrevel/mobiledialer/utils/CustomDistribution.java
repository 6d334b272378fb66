package com.calrevel.mobiledialer.utils;

/**
 * What this build of the dialer offers. It has no first-run settings screen: the first start
 * applies the default settings instead.
 */
public final class CustomDistribution {

    private CustomDistribution() {
    }

    public static boolean showFirstSettingScreen() {
        return false;
    }
}
