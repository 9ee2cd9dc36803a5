/*
 * Shows a list of nine government and finance websites, each with a title, URL and icon. Tapping
 * an entry opens its URL in a browser through a view intent that carries Custom Tabs extras.
 */
package app.ui.tax;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.adapter.WebsiteAdapter;
import app.model.MenuEntry;

import net.jalvilio.incometaxcalculator.R;

import java.util.ArrayList;

public class WebsiteFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View websiteFragment = inflater.inflate(R.layout.fragment_website, container, false);
        Context context = getActivity();
        // The order of entries in this list is the order shown. The click handler uses the tapped
        // position to pick an entry from this same list.
        ArrayList<MenuEntry> websiteArrayList = new ArrayList<>();
        websiteArrayList.add(new MenuEntry("Income Tax Department", "https://www.incometaxindia.gov.in", R.drawable.income_tax_efiling));
        websiteArrayList.add(new MenuEntry("e-Filling Income Tax", "https://www.incometaxindiaefiling.gov.in", R.drawable.income_tax_efiling));
        websiteArrayList.add(new MenuEntry("Employees' Provident Fund Organisation", "https://epfindia.gov.in", R.drawable.epfo_official_logo));
        websiteArrayList.add(new MenuEntry("Universal Account Number (UAN)", "https://unifiedportal-mem.epfindia.gov.in", R.drawable.epfo_official_logo));
        websiteArrayList.add(new MenuEntry("National Pension Scheme (NPS)", "https://npscra.nsdl.co.in", R.drawable.nps_logo));
        websiteArrayList.add(new MenuEntry("TDS Centralised Processing Centre (TRACES)", "https://contents.tdscpc.gov.in", R.drawable.traces));
        websiteArrayList.add(new MenuEntry("Central Information Commission", "https://cic.gov.in", R.drawable.cic));
        websiteArrayList.add(new MenuEntry("National Portal of India", "https://www.india.gov.in", R.drawable.indiagov));
        websiteArrayList.add(new MenuEntry("Government of India", "https://www.mygov.in", R.drawable.mygov));
        ListView listView = websiteFragment.findViewById(R.id.listWebsite);
        WebsiteAdapter websiteAdapter = new WebsiteAdapter(context, websiteArrayList);
        // Nested scrolling lets the list scroll inside a scrolling parent layout.
        listView.setNestedScrollingEnabled(true);
        listView.setAdapter(websiteAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Open the selected site as a Custom Tab view intent
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // A freshly created intent has no extras, so this branch always runs. The session key
            // is added with a null binder, which is how the Custom Tabs protocol marks a view
            // intent as a Custom Tab request without a session.
            if (!intent.hasExtra("android.support.customtabs.extra.SESSION")) {
                Bundle extras = new Bundle();
                extras.putBinder("android.support.customtabs.extra.SESSION", null);
                intent.putExtras(extras);
            }
            intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
            intent.putExtras(new Bundle());
            intent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0);
            // position maps directly onto websiteArrayList because the adapter was built from the
            // same list.
            MenuEntry menuEntry = websiteArrayList.get(position);
            intent.setData(Uri.parse(menuEntry.url));
            // The activity captured when the view was created starts the intent, and no extra
            // start options are given.
            ContextCompat.startActivity(context, intent, null);
        });
        return websiteFragment;
    }
}
