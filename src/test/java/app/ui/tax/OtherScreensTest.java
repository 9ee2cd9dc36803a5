/*
 * Drives the slab table and websites screens through the options menu and checks what they show.
 * The slab rows follow the chosen year, age group and regime, and the list holds nine sites, where
 * a tap opens the site's address. After every interaction the main looper is drained, so pending
 * fragment commits and listener work have run before anything is asserted.
 */
package app.ui.tax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.MainActivity;

import net.jalvilio.incometaxcalculator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the root view of the fragment that the menu choice put in the content view.
     */
    private static View open(MainActivity activity, int screen) {
        shadowOf(activity).clickMenuItem(screen);
        idle();
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
    }

    /**
     * Joins the label and rate of slab row n, counted 1 to 7, as "label rate", such as "0 -
     * 250,000 0%".
     */
    private static String row(TaxSlabFragment slabs, int n) {
        TextView[] labels = {slabs.slab1Label, slabs.slab2Label, slabs.slab3Label, slabs.slab4Label, slabs.slab5Label, slabs.slab6Label, slabs.slab7Label};
        TextView[] rates = {slabs.slab1Input, slabs.slab2Input, slabs.slab3Input, slabs.slab4Input, slabs.slab5Input, slabs.slab6Input, slabs.slab7Input};
        return labels[n - 1].getText() + " " + rates[n - 1].getText();
    }

    @Test
    public void slabTableFollowsYearAgeGroupAndRegime() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        open(activity, 1);
        TaxSlabFragment slabs = (TaxSlabFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("0 - 250,000 0%", row(slabs, 1));
        assertEquals("250,000 - 500,000 5%", row(slabs, 2));
        assertEquals(View.GONE, slabs.regimeLayout.getVisibility());

        // Age group position 2 raises the exempt row to 500,000 and drops the 5% row, leaving four
        // rows.
        slabs.ageSpinner.setSelection(2);
        idle();
        assertEquals("0 - 500,000 0%", row(slabs, 1));
        assertEquals(View.GONE, slabs.slab2Layout.getVisibility());
        assertEquals("500,000 - 1,000,000 20%", row(slabs, 3));
        assertEquals("1,000,000 and above 30%", row(slabs, 4));
        assertEquals(View.GONE, slabs.slab5Layout.getVisibility());
        assertEquals(View.GONE, slabs.slab7Layout.getVisibility());
        // Rates sit in disabled fields, so the user cannot edit them.
        assertFalse(slabs.slab3Input.isEnabled());

        // Year position 2 offers the regime switch. Turning it on hides the age group and lists
        // seven rows, ending at 30% above 1,500,000.
        slabs.yearSpinner.setSelection(2);
        idle();
        slabs.regimeSwitch.setChecked(true);
        idle();
        assertEquals(View.GONE, slabs.ageLayout.getVisibility());
        assertEquals("0 - 250,000 0%", row(slabs, 1));
        assertEquals("1,250,000 - 1,500,000 25%", row(slabs, 6));
        assertEquals("1,500,000 and above 30%", row(slabs, 7));
        assertEquals(View.VISIBLE, slabs.slab7Layout.getVisibility());

        // Turning the regime off brings back the age group, still set at position 2, so row 1
        // reads 0 - 500,000 again.
        slabs.regimeSwitch.setChecked(false);
        idle();
        assertEquals(View.VISIBLE, slabs.ageLayout.getVisibility());
        assertEquals("0 - 500,000 0%", row(slabs, 1));
        assertEquals(View.GONE, slabs.slab7Layout.getVisibility());
    }

    @Test
    public void websitesListNineSitesAndOpenTheTappedOne() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView list = open(activity, 2).findViewById(R.id.listWebsite);
        assertEquals(9, list.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh row for position 2.
        View epfo = list.getAdapter().getView(2, null, list);
        assertEquals("Employees' Provident Fund Organisation", ((TextView) epfo.findViewById(R.id.txtWebsiteName)).getText().toString());
        assertEquals(R.drawable.epfo_official_logo, shadowOf(((ImageView) epfo.findViewById(R.id.imgWebsiteIcon)).getDrawable()).getCreatedFromResId());

        // A tap on row 2 starts an ACTION_VIEW intent on that entry's address, and row 8, the last
        // one, is checked the same way.
        shadowOf(list).performItemClick(2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://epfindia.gov.in", intent.getDataString());
        shadowOf(list).performItemClick(8);
        assertEquals("https://www.mygov.in", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
