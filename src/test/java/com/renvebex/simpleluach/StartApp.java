/*
 * A single run that starts the app against a local StubServer with location permission granted, an
 * enabled GPS provider holding a last known location, and two stored personal dates. It then
 * builds the main activity, visits every ViewPager page, draws the window to one PNG per page, and
 * prints the action bar title and the page titles. The server property is set before any app code
 * runs. The finally block stops the server even when a step throws. Native graphics mode draws
 * real pixels, and the qualifiers fix a 400 by 760 dp screen, so every picture has the same size.
 */
package com.renvebex.simpleluach;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.renvebex.simpleluach.functions.DatesFunctions;
import com.renvebex.simpleluach.items.MyDateItem;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * Starts the app as a user would: the stub server on a free loopback port, the server setting
 * pointed at it, a location the device knows, then the main screen. Prints its title and tabs and
 * saves a picture of each tab under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        // The app reads its server base URL from this system property, so it must be set before
        // the activity is built.
        System.setProperty("simpleluach.server", server.getBaseUrl());
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Granted before the activity starts, so its location lookups are allowed.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            Location here = new Location(LocationManager.GPS_PROVIDER);
            // Fixed coordinates make the computed times the same on every run.
            here.setLatitude(31.7767);
            here.setLongitude(35.2345);
            shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
            // The app leaves some cursors open; keep the leak reports out of this run's output.
            dalvik.system.CloseGuard.setEnabled(false);
            // Two personal dates, as a user would have added them, so the My dates tab has content.
            String[][] dates = {{"Grandfather's yahrzeit", "yahrzeit", "1995-2-14"}, {"Wedding", "anniversary", "2010-5-20"}};
            // Each row gives name, type and civil date, and the name also serves as the unique id.
            for (String[] date : dates) {
                MyDateItem item = new MyDateItem();
                item.setName(date[0]);
                item.setNotes("");
                item.setType(date[1]);
                item.setGdate(date[2]);
                item.setJdate("");
                item.setGdateString("");
                item.setUniqueId(date[0]);
                item.setUpdated(System.currentTimeMillis());
                new DatesFunctions(app).save(item);
            }
            // Installed after the direct saves and before the activity, which is the first thing
            // that starts tasks.
            Tasks.install();

            SimpleLuachActivity activity = Robolectric.buildActivity(SimpleLuachActivity.class).setup().get();
            Tasks.settle();
            ViewPager pager = activity.findViewById(R.id.viewpager);
            File dir = new File("target/screens");
            // mkdirs returns false when the folder already exists, which is harmless here.
            dir.mkdirs();
            StringBuilder tabs = new StringBuilder();
            // setCurrentItem without animation followed by settle lets each page finish loading
            // before it is drawn.
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                pager.setCurrentItem(i, false);
                Tasks.settle();
                String name = String.valueOf(pager.getAdapter().getPageTitle(i));
                // Titles are joined with ", ", with nothing before the first one.
                tabs.append(i == 0 ? "" : ", ").append(name);
                View decor = activity.getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
                decor.draw(new Canvas(bitmap));
                // Runs of non-word characters become one underscore, so titles with spaces or
                // punctuation give plain file names.
                File png = new File(dir, "tab" + i + "-" + name.replaceAll("\\W+", "_") + ".png");
                try (FileOutputStream out = new FileOutputStream(png)) {
                    // PNG is lossless, so the quality value of 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
            System.out.println("Title: " + activity.getSupportActionBar().getTitle());
            System.out.println("Tabs: " + tabs);
            System.out.println("Screens saved in " + dir.getAbsolutePath());
        } finally {
            // Stopped even when a step above throws.
            server.stop();
        }
    }
}
