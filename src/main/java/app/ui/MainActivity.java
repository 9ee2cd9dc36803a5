/*
 * Hosts one screen at a time in the activity's content view. The calculator shows at launch, and
 * each options menu choice then puts a new fragment of the chosen screen in place of the current
 * one.
 */
package app.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.ui.tax.TaxCalculatorFragment;
import app.ui.tax.TaxSlabFragment;
import app.ui.tax.WebsiteFragment;

import net.jalvilio.incometaxcalculator.R;

/**
 * Launcher activity: shows the calculator first; the options menu switches between the
 * calculator, the tax slab table and the websites.
 */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the screen that was showing, and adding the
        // calculator again here would replace it.
        if (savedInstanceState == null) {
            show(new TaxCalculatorFragment());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, 0, 0, R.string.strCalculator);
        menu.add(Menu.NONE, 1, 1, R.string.strTaxSlab);
        menu.add(Menu.NONE, 2, 2, R.string.strWebsites);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int screen = item.getItemId();
        // Any id other than 1 or 2 falls back to the calculator.
        show(screen == 1 ? new TaxSlabFragment() : screen == 2 ? new WebsiteFragment() : new TaxCalculatorFragment());
        return true;
    }

    private void show(Fragment fragment) {
        // No back stack entry is added, so Back leaves the activity, and the commit runs later on
        // the main thread.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
