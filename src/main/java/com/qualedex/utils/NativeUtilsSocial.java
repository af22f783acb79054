package com.qualedex.utils;

import android.content.pm.PackageManager;

public class NativeUtilsSocial {
    public static boolean facebookAppStarted = false;

    public static boolean facebookAppExist() {
        try {
            UtilActivity.getContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
