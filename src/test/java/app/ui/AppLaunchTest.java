/*
 * Launches MainActivity under Robolectric and checks which fragment fills the content view at
 * start and after each options menu choice, and that launch sets up analytics.
 */
package app.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.Fragment;

import app.ui.tax.TaxCalculatorFragment;
import app.ui.tax.TaxSlabFragment;
import app.ui.tax.WebsiteFragment;

import net.jalvilio.incometaxcalculator.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {
    private static Fragment shown(MainActivity activity) {
        // Fragment transactions commit asynchronously, so the main looper is drained before the
        // content view is inspected.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void launchInitialisesAnalyticsAndShowsTheCalculator() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertNotNull(App.analytics);
        assertTrue(shown(activity) instanceof TaxCalculatorFragment);
    }

    @Test
    public void optionsMenuMovesBetweenTheThreeScreens() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Menu ids 1, 2 and 0 lead to the slab table, the websites and the calculator, and going
        // back to 0 shows the calculator again.
        shadowOf(activity).clickMenuItem(1);
        assertTrue(shown(activity) instanceof TaxSlabFragment);
        shadowOf(activity).clickMenuItem(2);
        assertTrue(shown(activity) instanceof WebsiteFragment);
        shadowOf(activity).clickMenuItem(0);
        assertTrue(shown(activity) instanceof TaxCalculatorFragment);
    }
}
