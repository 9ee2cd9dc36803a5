package net.jalvilio.incometaxcalculator.app;

import android.app.Application;

import c.b.a.b.b.c_2;
import c.b.a.b.b.h;

import com.facebook.ads.AudienceNetworkAds;

public class App extends Application {
    public static c_2 adsHelper;
    public static h handler;

    @Override
    public void onCreate() {
        super.onCreate();
        AudienceNetworkAds.initialize(this);
        // Runs once per process, before any activity, service or receiver is created.
        adsHelper = c_2.a(this);
    }
}
