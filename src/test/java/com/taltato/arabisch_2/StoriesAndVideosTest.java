/*
 * Tests of the story lists and video screens opened from home. openFromHome clicks a home button,
 * idles so the start lands, and builds whatever activity class the intent names, so the tests
 * never depend on the target classes directly. assertStoryOpens checks that a story list has ten
 * entries, taps position 3 and checks that the story activity loads the asset page 4.html, whose
 * h1 matches the tapped title, so list position p maps to page p+1 in that folder.
 */
package com.taltato.arabisch_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.VideoView;

import com.google.android.gms.ads.AdView;
import com.taltato.arabisch_2.activities.A_MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class StoriesAndVideosTest {

    @Test
    public void firstStorySetOpensTheTappedStory() throws Exception {
        assertStoryOpens(R.id.gessas, "geschichten_001");
    }

    @Test
    public void secondStorySetOpensTheTappedStory() throws Exception {
        assertStoryOpens(R.id.gessas2, "geschichten_002");
    }

    @Test
    public void videosPlayTheirClipInLandscapeWithABanner() throws Exception {
        String[] clips = {"001.mp4", "002.mp4"};
        int[] buttons = {R.id.video1, R.id.video2};
        for (int i = 0; i < buttons.length; i++) {
            Activity activity = openFromHome(buttons[i]);
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
            assertTrue(((FrameLayout) activity.findViewById(R.id.adViewParent)).getChildAt(0) instanceof AdView);
            VideoView videoView = activity.findViewById(R.id.videoView);
            // Both clips are expected under the mp3_001 folder, so only the file name differs
            // between buttons.
            assertTrue(shadowOf(videoView).getVideoPath().endsWith("/mp3_001/" + clips[i]));
            // Reads VideoView's private mMediaController field; a non-null value shows that a
            // media controller was attached.
            assertNotNull(ReflectionHelpers.getField(videoView, "mMediaController"));
        }
    }

    @Test
    public void playbackErrorShowsToast() throws Exception {
        for (int button : new int[]{R.id.video1, R.id.video2}) {
            // Resetting the toasts keeps the first button's toast from satisfying the second
            // button's check.
            ShadowToast.reset();
            VideoView videoView = openFromHome(button).findViewById(R.id.videoView);
            // The error is fired with no player; what=1 is MediaPlayer.MEDIA_ERROR_UNKNOWN and
            // extra is 0.
            shadowOf(videoView).getOnErrorListener().onError(null, 1, 0);
            assertEquals("Error playing video", ShadowToast.getTextOfLatestToast());
        }
    }

    private static void assertStoryOpens(int button, String folder) throws Exception {
        Activity list = openFromHome(button);
        ListView listView = list.findViewById(R.id.ListView);
        assertEquals(10, listView.getAdapter().getCount());
        // Clicks position 3 with id 3 and no row view, so the list's item click listener must not
        // need the view.
        listView.performItemClick(null, 3, 3);
        Intent intent = shadowOf(list).getNextStartedActivity();
        Activity story = open(intent);
        WebView webView = story.findViewById(R.id.WebView);
        assertEquals("file:///android_asset/" + folder + "/4.html", shadowOf(webView).getLastLoadedUrl());
        // The same asset is read back to confirm the loaded page is the one for the tapped title.
        try (InputStream page = story.getAssets().open(folder + "/4.html")) {
            String html = new String(page.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html.contains("<h1>" + listView.getItemAtPosition(3) + "</h1>"));
        }
    }

    private static Activity openFromHome(int button) throws Exception {
        A_MainActivity home = Robolectric.buildActivity(A_MainActivity.class).setup().get();
        home.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return open(shadowOf(home).getNextStartedActivity());
    }

    private static Activity open(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }
}
