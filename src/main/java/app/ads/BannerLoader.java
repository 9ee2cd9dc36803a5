package app.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

/**
 * Places an Audience Network banner into the container of the given name and asks it to load.
 */
public class BannerLoader {
    private final Context context;

    public BannerLoader(Context context) {
        this.context = context;
    }

    public void showBanner(View root, String placementId, String name) {
        AdView adView = new AdView(context, placementId, AdSize.BANNER_HEIGHT_50);
        int containerId = context.getResources().getIdentifier(name, "id", context.getPackageName());
        ((ViewGroup) root.findViewById(containerId)).addView(adView);
        adView.loadAd();
    }
}
