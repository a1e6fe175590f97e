/*
 * One Robolectric test that opens WebSiteView with URL and TITLE extras, then checks that the
 * toolbar shows the title and the WebView loaded the URL.
 */
package com.renvebex.simpleluach;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebSiteViewTest {
    @Test
    public void loadsItsUrlUnderItsTitle() {
        // As an eruv's details open its web site: URL and TITLE extras.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WebSiteView.class)
                .putExtra("URL", "https://eruv.example/map").putExtra("TITLE", "Town eruv");
        // setup runs the full start sequence, so the title and the page load happen before the
        // checks.
        WebSiteView a = Robolectric.buildActivity(WebSiteView.class, open).setup().get();
        assertEquals("Town eruv", ((Toolbar) a.findViewById(R.id.action_bar)).getTitle().toString());
        WebView web = a.findViewById(R.id.webView);
        // The shadow records the last URL passed to loadUrl.
        assertEquals("https://eruv.example/map", shadowOf(web).getLastLoadedUrl());
    }
}
