/*
 * Initializes the Facebook Audience Network ad SDK at process start and keeps a Google Analytics
 * instance in a static field.
 */
package net.jalvilio.incometaxcalculator.app;

import android.app.Application;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class App extends Application {
    /**
     * Assigned in onCreate, which Android runs before any activity starts, so other code can read
     * it statically.
     */
    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        AudienceNetworkAds.initialize(this);
        analytics = GoogleAnalytics.getInstance(this);
    }
}
