package app.ui.tax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.ui.MainActivity;

import net.jalvilio.incometaxcalculator.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Analytics keeps one instance per process, so this class runs in a JVM of its own (surefire forks
 * one per test class), as the app would after a fresh start.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenViewAnalyticsTest {
    private MainActivity activity;

    @Test
    public void attachKeepsTheGlobalTrackerAndSendsTheScreenView() throws InterruptedException {
        activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("UA-00000000-0", App.tracker.get("&tid"));
        assertEquals("IncomeTaxCalculator", App.tracker.get("&cd"));
        // Analytics stores each hit in its own database on a worker thread before dispatching it.
        String hits = "";
        for (int attempt = 0; attempt < 100 && !hits.contains("t=screenview"); attempt++) {
            Thread.sleep(100);
            hits = storedHits();
        }
        assertTrue(hits, hits.contains("t=screenview") && hits.contains("cd=IncomeTaxCalculator") && hits.contains("tid=UA-00000000-0"));
    }

    private String storedHits() {
        if (!activity.getDatabasePath("google_analytics_v4.db").exists()) return "";
        StringBuilder hits = new StringBuilder();
        try (SQLiteDatabase database = activity.openOrCreateDatabase("google_analytics_v4.db", 0, null);
             Cursor cursor = database.rawQuery("SELECT hit_string FROM hits2", null)) {
            while (cursor.moveToNext()) hits.append(cursor.getString(0)).append('\n');
        }
        return hits.toString();
    }
}
