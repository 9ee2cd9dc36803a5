/*
 * Turns a list of MenuEntry values into rows of the websites list, each row filled from one
 * entry's icon resource and name.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.MenuEntry;

import net.jalvilio.incometaxcalculator.R;

import java.util.ArrayList;

/**
 * List adapter for the websites screen; each row shows the entry's icon and name.
 */
public class WebsiteAdapter extends ArrayAdapter<MenuEntry> {
    public WebsiteAdapter(Context context, ArrayList<MenuEntry> entries) {
        // Resource id 0 is passed because getView inflates item_website itself, so the base class
        // never builds a row from it.
        super(context, 0, entries);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; otherwise a new one is inflated with parent and
        // false, so it gets the list's layout params without being attached to it.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_website, parent, false);
        MenuEntry menuEntry = getItem(position);
        ((ImageView) row.findViewById(R.id.imgWebsiteIcon)).setImageResource(menuEntry.icon);
        ((TextView) row.findViewById(R.id.txtWebsiteName)).setText(menuEntry.name);
        return row;
    }
}
