package com.qualedex.utils;

public class ConfigUtils {
    public static boolean IS_SUBSCRIPTION = false;
    public static boolean USE_AMPLITUDE = false;

    public static class ProjectConfig {
        final String billingKey;
        final boolean isSubscription;
        final boolean useAmplitude;

        public ProjectConfig(String billingKey, boolean isSubscription, boolean useAmplitude) {
            this.billingKey = billingKey;
            this.isSubscription = isSubscription;
            this.useAmplitude = useAmplitude;
        }
    }
}
