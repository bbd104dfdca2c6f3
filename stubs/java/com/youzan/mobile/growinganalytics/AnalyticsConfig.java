// Stand-in for the Youzan growing-analytics SDK's settings: how large its event store may grow.
package com.youzan.mobile.growinganalytics;

import android.content.Context;

public final class AnalyticsConfig {
    private static AnalyticsConfig instance;

    private final long memThreshold = 20L * 1024 * 1024;

    private AnalyticsConfig() {
    }

    public static synchronized AnalyticsConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsConfig();
        }
        return instance;
    }

    /** Bytes the event database may take. */
    public long memThreshold() {
        return memThreshold;
    }
}
