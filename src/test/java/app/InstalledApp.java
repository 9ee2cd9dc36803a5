package app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import net.jalvilio.incometaxcalculator.app.App;

/**
 * The app as a device runs it: the install-time permissions that the manifest asks for are granted
 * before it starts, which Robolectric does not do by itself.
 */
public class InstalledApp extends App {
    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        super.onCreate();
    }
}
