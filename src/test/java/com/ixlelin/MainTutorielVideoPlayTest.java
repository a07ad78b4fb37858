/*
 * Checks that MainTutorielVideoPlay registers its YouTubePlayerView as a lifecycle observer, loads
 * the id from the "url" extra once the player page reports ready, and finishes on back. The test
 * plays the system's and the page's parts itself: it sends the connectivity broadcast, finds the
 * player's WebView and calls its JavaScript bridge. A second ready signal is checked not to load
 * the video again.
 */
package com.ixlelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.lifecycle.LifecycleRegistry;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainTutorielVideoPlayTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /**
     * Depth-first search of the view tree; returns the first WebView found, or null when there is
     * none.
     */
    private static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        return null;
    }

    @Test
    public void playerObservesTheScreenLoadsTheUrlIdOnceAndBackCloses() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainTutorielVideoPlay.class).putExtra("url", "abc123");
        MainTutorielVideoPlay a = Robolectric.buildActivity(MainTutorielVideoPlay.class, i).setup().get();
        TestSupport.idle();
        YouTubePlayerView player = a.findViewById(R.id.youtube_player_view);
        LifecycleRegistry lifecycle = (LifecycleRegistry) a.getLifecycle();
        // The observer count dropping by one on removal shows the player had been registered on
        // the activity's lifecycle.
        int observers = lifecycle.getObserverCount();
        lifecycle.removeObserver(player);
        assertEquals(observers - 1, lifecycle.getObserverCount());

        // The player starts its page once the system says the network is up; the page, when
        // ready, calls its bridge: here the test does both.
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.idle();
        WebView web = webView(player);
        // The page talks back through the interface registered under this name; calling sendReady
        // on it stands for the page's ready event.
        YouTubePlayerBridge bridge = (YouTubePlayerBridge) shadowOf(web).getJavascriptInterface("YouTubePlayerBridge");
        bridge.sendReady();
        TestSupport.idle();
        // The message argument prints the last loaded URL if it does not start with the loadVideo
        // call for abc123.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("javascript:loadVideo('abc123'"));
        assertEquals(View.GONE, a.findViewById(R.id.progress_bar).getVisibility());
        // Ready again (the page reloaded): the video is not loaded a second time.
        web.loadUrl("about:blank");
        bridge.sendReady();
        TestSupport.idle();
        // The blank page remains the last URL, so the second ready did not load the video again.
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());

        // The back arrow finishes the activity.
        a.findViewById(R.id.iv_backButton).performClick();
        assertTrue(a.isFinishing());
    }
}
