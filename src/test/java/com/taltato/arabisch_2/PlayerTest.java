/*
 * Robolectric tests of PlayerActivity and the Player it holds. start(index) passes a three-file
 * list, the tapped index and an image path through the extras SectionActivity defines, then idles
 * so setup callbacks run. The @Before hook makes every shadow media player report a 65000 ms
 * length, so wait() can play a file to its end by advancing the paused main looper's clock. Player
 * state is read from the activity's private "player" field on each call, so after a track change
 * the checks see the object the activity currently holds.
 */
package com.taltato.arabisch_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.taltato.arabisch_2.activities.PlayerActivity;
import com.taltato.arabisch_2.activities.SectionActivity;
import com.taltato.arabisch_2.classes.Player;
import com.taltato.arabisch_2.models.AssetFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * 65000 ms is 1 minute 5 seconds, which is why the duration text reads "01:05".
     */
    private static final int LENGTH = 65000;

    @Before
    public void giveEachFileItsLength() {
        // The provider ignores the data source, so every file gets the same length; the second
        // MediaInfo argument is a zero preparation delay, so prepare finishes without waiting.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
    }

    @Test
    public void playsTheTappedFile() {
        PlayerActivity activity = start(1);
        assertEquals("Ba – ب", text(activity, R.id.asset_file_name_textView));
        assertEquals("01:05", text(activity, R.id.player_duration_textView));
        assertNotNull(((ImageView) activity.findViewById(R.id.section_image_view)).getDrawable());
        assertTrue(player(activity).isPlaying());
        assertTrue(((AnimationDrawable) activity.findViewById(R.id.img_equilizer).getBackground()).isRunning());
        // Advancing 2000 ms of looper time moves playback forward; progress is accepted anywhere
        // in [2000, 3000) because the seek bar is updated by periodic ticks, not continuously.
        wait(2000);
        assertEquals("00:02", text(activity, R.id.player_current_position_textView));
        int progress = ((SeekBar) activity.findViewById(R.id.player_seek_bar)).getProgress();
        assertTrue(progress >= 2000 && progress < 3000);
    }

    @Test
    public void controlsMoveThroughTheListAndTheFile() {
        PlayerActivity activity = start(0);
        // From index 0, previous stays on the first file, and three nexts go 0→1→2→2, so the
        // player neither wraps past the first file nor past the last.
        click(activity, R.id.player_previous_btn);
        assertEquals("Alif – ا", text(activity, R.id.asset_file_name_textView));
        click(activity, R.id.player_next_btn);
        click(activity, R.id.player_next_btn);
        click(activity, R.id.player_next_btn);
        assertEquals("Ta – ت", text(activity, R.id.asset_file_name_textView));

        Player player = player(activity);
        click(activity, R.id.play_pause_button);
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.play_icon, icon(activity, R.id.play_pause_button));
        click(activity, R.id.play_pause_button);
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.pause_icon, icon(activity, R.id.play_pause_button));

        // Forward from 0 gives 10000, and replay from 10000 gives 0.
        click(activity, R.id.forward_10_button);
        assertEquals(10000, player.getCurrentPosition());
        click(activity, R.id.replay_10_button);
        assertEquals(0, player.getCurrentPosition());
        SeekBar seekBar = activity.findViewById(R.id.player_seek_bar);
        // The seek bar listener is called directly with fromUser true, and 300 ms of idling lets
        // the resulting seek reach the player.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        wait(300);
        assertEquals(30000, player.getCurrentPosition());
    }

    @Test
    public void repeatCyclesOffOneAllOff() {
        PlayerActivity activity = start(0);
        // The three arrays are parallel: clicks one, two and three give repeat-one,
        // repeat-all-without-stopping and repeat-all-then-stop, and only repeat-one sets the media
        // player to loop.
        int[] toasts = {R.string.repeat_on, R.string.repeat_all_chants_without_stopping, R.string.repeat_all_then_stop};
        int[] icons = {R.drawable.repeat_one_icon_active, R.drawable.repeat_icon_active, R.drawable.repeat_icon};
        boolean[] looping = {true, false, false};
        for (int i = 0; i < toasts.length; i++) {
            click(activity, R.id.repeat_and_repeat_one_btn);
            assertEquals(activity.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            assertEquals(icons[i], icon(activity, R.id.repeat_and_repeat_one_btn));
            assertEquals(looping[i], player(activity).isLooping());
        }
    }

    @Test
    public void endOfFilePlaysTheNextAndEndOfListCloses() {
        PlayerActivity activity = start(1);
        // From index 1, one full length moves to index 2 ("Ta") and keeps playing; the next full
        // length ends the last file, and with the default repeat mode the activity finishes.
        wait(LENGTH);
        assertEquals("Ta – ت", text(activity, R.id.asset_file_name_textView));
        assertTrue(player(activity).isPlaying());
        wait(LENGTH);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void repeatAllStartsTheListAgainFromTheFirstFile() {
        PlayerActivity activity = start(2);
        // Two repeat clicks reach repeat-all-without-stopping, so ending the last file (index 2)
        // continues at index 0 instead of finishing.
        click(activity, R.id.repeat_and_repeat_one_btn);
        click(activity, R.id.repeat_and_repeat_one_btn);
        wait(LENGTH);
        assertFalse(activity.isFinishing());
        assertEquals("Alif – ا", text(activity, R.id.asset_file_name_textView));
        assertTrue(player(activity).isPlaying());
    }

    @Test
    public void focusLossPausesGainResumesAndPermanentLossCloses() {
        PlayerActivity activity = start(0);
        AudioManager audioManager = activity.getSystemService(AudioManager.class);
        // The listener is taken from the last audio focus request the activity made, so it is the
        // one the activity registered.
        AudioManager.OnAudioFocusChangeListener listener = shadowOf(audioManager).getLastAudioFocusRequest().listener;
        // A transient loss pauses, a gain resumes, and a permanent loss finishes the activity.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player(activity).isPlaying());
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player(activity).isPlaying());
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void callbacksAfterBackLeaveTheReleasedPlayerAlone() {
        PlayerActivity activity = start(0);
        // EMULATE makes the shadow apply the real media player's invalid-state rules, so a call on
        // the player after release misbehaves here as it would on a device, not silently.
        shadowOf(player(activity)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        SeekBar seekBar = activity.findViewById(R.id.player_seek_bar);
        AudioManager audioManager = activity.getSystemService(AudioManager.class);
        AudioManager.OnAudioFocusChangeListener listener = shadowOf(audioManager).getLastAudioFocusRequest().listener;
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        // Back is pressed while paused and with a seek pending; the later focus gain must not
        // restart the released player, and the test passes as long as nothing throws and the
        // activity is still finishing.
        activity.onBackPressed();
        wait(300);
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void durationTextHasMinutesAndSecondsOrHoursToo() {
        Player player = new Player();
        // 65000 ms is 1 min 5 s, giving "01:05"; 3725000 ms is 1 h 2 min 5 s, giving "01:02:05"
        // with the hours field added.
        assertEquals("01:05", player.getDurationText(65000));
        assertEquals("01:02:05", player.getDurationText(3725000));
    }

    /**
     * List order sets the indices the tests use: 0 is Alif, 1 is Ba, 2 is Ta; the image path names
     * an asset file.
     */
    private static PlayerActivity start(int index) {
        ArrayList<AssetFile> files = new ArrayList<>();
        files.add(new AssetFile("Alif – ا", "section1/alif.mp3"));
        files.add(new AssetFile("Ba – ب", "section1/ba.mp3"));
        files.add(new AssetFile("Ta – ت", "section1/ta.mp3"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putParcelableArrayListExtra(SectionActivity.ASSET_FILES, files)
                .putExtra(SectionActivity.ASSET_FILE_INDEX, index)
                .putExtra(SectionActivity.ASSET_IMAGE_PATH, "ic_launcher_round.png");
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        // Idling here runs prepare and start callbacks posted during setup, so the file is already
        // playing when a test begins.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void click(PlayerActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Compares icons by the resource id the drawable was created from, so expectations are written
     * as R.drawable ids.
     */
    private static int icon(PlayerActivity activity, int id) {
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * idleFor advances the paused main looper's clock by the given span and runs every task that
     * falls due in it, including playback completion.
     */
    private static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Player player(PlayerActivity activity) {
        // Reads the activity's private "player" field by reflection, so renaming that field breaks
        // these tests at run time.
        return ReflectionHelpers.getField(activity, "player");
    }

    private static String text(PlayerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
