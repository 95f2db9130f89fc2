/*
 * Plays a list of audio assets handed over by the launching screen, one at a time, with
 * play/pause, next/previous, 10-second jumps, a seek bar and repeat modes. onCreate binds the
 * views, then initialize reads the list and start index from the intent, loads the optional
 * section image, starts a repeating audio focus request and calls playAssetFile; setListeners then
 * wires the buttons and player callbacks. playAssetFile resets the player, feeds it an asset
 * descriptor and prepares it asynchronously, and the prepared callback sets the duration and seek
 * bar range, then starts playback and the equalizer animation. Completion moves on according to
 * the repeat and shuffle flags, and audio focus changes pause, resume or close the screen. The
 * player is released and set to null on leaving, and later callbacks check for null.
 */
package com.taltato.arabisch_2.activities;

import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;

import com.taltato.arabisch_2.Ads;
import com.taltato.arabisch_2.R;
import com.taltato.arabisch_2.classes.Player;
import com.taltato.arabisch_2.models.AssetFile;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * One instance handles button clicks, player position, prepared and completion events, seek bar
 * drags and audio focus changes.
 */
public class PlayerActivity extends AppCompatActivity implements View.OnClickListener, Player.OnPositionChangeListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * Debounces user seeks: onProgressChanged cancels and reposts on it, and onDestroy clears it.
     */
    private final Handler seekHandler = new Handler();
    private AudioManager audioManager;
    private Player player;
    private AppCompatTextView assetFileNameTextView,
            playerDurationTextView,
            playerCurrentPositionTextView;
    private ArrayList<AssetFile> assetFiles;
    /**
     * Position in assetFiles of the current item; it is read from the intent as -1 when absent,
     * then moved by next, previous and completion handling, and playAssetFile passes it to
     * assetFiles.get.
     */
    private int currentAssetFileIndex;
    private AppCompatImageButton playAndPauseButton,
            nextButton,
            previousButton,
            forward10Btn,
            replay10Btn,
            repeatAndRepeatOneBtn;
    private AppCompatSeekBar playerSeekBar;
    private AppCompatImageView sectionImageView;
    private Handler audioFocusRequestHandler;
    /**
     * Only built on API 26 and later and stays null before that, which is why
     * abandonAudioFocusRequest checks it.
     */
    private AudioFocusRequest audioFocusRequest;
    /**
     * Records on a transient focus loss whether playback was running, so regaining focus resumes
     * only playback that the loss paused.
     */
    private boolean playerWasPlaying;
    private boolean shuffle;
    /**
     * repeatOne makes the player loop the current item through setLooping, while repeat restarts
     * the list after the last item; toggleRepeat never leaves both true.
     */
    private boolean repeatOne;
    private boolean repeat;

    ImageView image_Ahmad;
    /**
     * Equalizer frame animation, started when playback starts and stopped on pause.
     */
    AnimationDrawable animation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_activity_player);

        Ads.showBanner(PlayerActivity.this, findViewById(R.id.adViewParent));

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//This activity can only be shown vertically

        findViews();
        initialize();
        setListeners();

        RelativeLayout playerLayout = findViewById(R.id.layout_a_Activity_player);
        // The cast requires the layout background to be an AnimationDrawable; the fades blend each
        // frame change over 1 s in and 2 s out.
        AnimationDrawable animationDrawable = (AnimationDrawable) playerLayout.getBackground();
        animationDrawable.setEnterFadeDuration(1000);
        animationDrawable.setExitFadeDuration(2000);
        animationDrawable.start();

        image_Ahmad = findViewById(R.id.img_equilizer);
        image_Ahmad.setBackgroundResource(R.drawable.image_animation);
        // Kept but not started here; the prepared callback starts it once audio is ready.
        animation = (AnimationDrawable) image_Ahmad.getBackground();
    }

    private void setListeners() {
        playAndPauseButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        // This runs after initialize has already called prepareAsync, replacing the anonymous
        // prepared listener; both handlers do the same work, so either one gives the same result.
        player.setOnPositionChangeListener(this);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        playerSeekBar.setOnSeekBarChangeListener(this);
        repeatAndRepeatOneBtn.setOnClickListener(this);
        forward10Btn.setOnClickListener(this);
        replay10Btn.setOnClickListener(this);
    }

    private void initialize() {
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        audioFocusRequestHandler = new Handler(); // Handler to request audio Focus safely

        // Request audio Focus
        audioFocusRequestHandler.post(new Runnable() {
            @Override
            public void run() {
                int audioFocusRequestResult = requestAudioFocus();
                // Any result but a grant, including a delayed or failed grant, reposts this
                // runnable every 100 ms until focus is granted.
                if (audioFocusRequestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    audioFocusRequestHandler.removeCallbacks(this);
                } else {
                    // Delay And Retry
                    audioFocusRequestHandler.postDelayed(this, 100 /* 100 ms to wait */);
                }
            }
        });

        // The list and start index come from SectionActivity's extras; a missing index becomes -1.
        assetFiles = getIntent().getParcelableArrayListExtra(SectionActivity.ASSET_FILES);
        currentAssetFileIndex = getIntent().getIntExtra(SectionActivity.ASSET_FILE_INDEX, -1);
        player = new Player();
        // The image is optional; a failed asset read only logs the error and leaves the view as it
        // was.
        String imagePath = getIntent().getStringExtra(SectionActivity.ASSET_IMAGE_PATH);
        if (imagePath != null) {
            try (InputStream imageStream = getAssets().open(imagePath)) {
                Bitmap image = BitmapFactory.decodeStream(imageStream);
                sectionImageView.setImageBitmap(image);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The focus runnable posted above runs only after onCreate returns, so preparing the first
        // item starts before the first focus request.
        playAssetFile();
    }

    private int requestAudioFocus() {
        int audioFocusRequestResult;

        // Before API 26 focus is requested with the stream type and the activity as listener;
        // later versions build an AudioFocusRequest and store it so the same object can be
        // abandoned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            audioFocusRequestResult = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        } else {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(audioAttributes)
                    .setOnAudioFocusChangeListener(this)
                    .build();

            audioFocusRequestResult = audioManager.requestAudioFocus(audioFocusRequest);
        }

        return audioFocusRequestResult;
    }

    private void findViews() {
        /**
         * play Pause
         */
        playAndPauseButton = findViewById(R.id.play_pause_button);

        /**
         * next
         */
        nextButton = findViewById(R.id.player_next_btn);

        /**
         * previous
         */
        previousButton = findViewById(R.id.player_previous_btn);

        /**
         * seek Bar
         */
        playerSeekBar = findViewById(R.id.player_seek_bar);

        /**
         * section Image View
         */
        sectionImageView = findViewById(R.id.section_image_view);
        assetFileNameTextView = findViewById(R.id.asset_file_name_textView);
        playerDurationTextView = findViewById(R.id.player_duration_textView);
        playerCurrentPositionTextView = findViewById(R.id.player_current_position_textView);
        repeatAndRepeatOneBtn = findViewById(R.id.repeat_and_repeat_one_btn);
        replay10Btn = findViewById(R.id.replay_10_button);
        forward10Btn = findViewById(R.id.forward_10_button);
    }

    @Override
    public void onClick(View v) {
        // Every click goes on to refresh the repeat icon, so after toggleRepeat it shows the new
        // state and other buttons just set it again.
        final int id = v.getId();

        if (id == R.id.play_pause_button) {
            togglePlayAndPause();
        } else if (id == R.id.player_next_btn) {
            playNextAssetFile();
        } else if (id == R.id.player_previous_btn) {
            playPreviousAssetFile();
        } else if (id == R.id.repeat_and_repeat_one_btn) {
            toggleRepeat();
        }

        // Icon choice: repeat gives the repeat-all icon, repeatOne the repeat-one icon, and
        // neither the inactive icon.
        if (repeat) {
            repeatAndRepeatOneBtn.setImageResource(R.drawable.repeat_icon_active);
        } else if (repeatOne) {
            repeatAndRepeatOneBtn.setImageResource(R.drawable.repeat_one_icon_active);
        } else {
            repeatAndRepeatOneBtn.setImageResource(R.drawable.repeat_icon);
        }

        if (id == R.id.forward_10_button) {
            forward10Second();
        } else if (id == R.id.replay_10_button) {
            replay10Second();
        }
    }

    /**
     * Cycles three states: from both flags false, three clicks give repeatOne true, then repeat
     * true, then both false. Looping follows repeatOne, so only the repeat-one state loops the
     * current item.
     */
    public void toggleRepeat() {
        if (repeat == false && repeatOne == false) {
            toggleRepeatOne();
        } else if (repeatOne) {// repeat one is on
            toggleRepeatAll();
        } else {
            toggleRepeatOff();
        }
        player.setLooping(repeatOne);
    }

    private void toggleRepeatOne() {
        repeatOne = true;
        showToast(R.string.repeat_on);
        // Turning on repeat one also clears shuffle.
        shuffle = false;
    }

    private void toggleRepeatAll() {
        repeatOne = false;
        repeat = true;
        showToast(R.string.repeat_all_chants_without_stopping);
    }

    private void toggleRepeatOff() {
        repeat = false;
        showToast(R.string.repeat_all_then_stop);
        repeatOne = false;
    }

    private void showToast(int resId) {
        Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Jumps only while playing and only when more than 10000 ms remain: with duration 60000 at
     * 40000 it seeks to 50000, at 55000 only 5000 remain and nothing happens.
     */
    private void forward10Second() {
        int ten_Seconds = 10000;

        if (player.isPlaying() && (player.getDuration() - player.getCurrentPosition() > ten_Seconds)) {
            player.seekTo(player.getCurrentPosition() + ten_Seconds);
        }
    }

    private void replay10Second() {
        int ten_Seconds = 10000;

        // Works only while playing; the target is the current position minus 10000 ms.
        if (player.isPlaying()) {
            player.seekTo(player.getCurrentPosition() - ten_Seconds);
        }
    }

    // Plays the asset file at the index ' currentAssetFileIndex-1 ' , if there is one
    private void playPreviousAssetFile() {
        // Index 0 has no predecessor, so the call does nothing.
        if (currentAssetFileIndex == 0) {
            return;
        }
        currentAssetFileIndex--;
        playAssetFile();
        // Shows the pause icon because playAssetFile starts playback once prepared.
        playAndPauseButton.setImageResource(R.drawable.pause_icon);
    }

    @Override
    public void onPositionChange(int progress) {
        // Playing..: update player position : and current position text view an seek bar
        playerCurrentPositionTextView.setText(player.getDurationText(progress));
        playerSeekBar.setProgress(progress);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

        // The duration in milliseconds becomes both the label and the seek bar max, so a seek bar
        // progress equals a player position.
        playerDurationTextView.setText(player.getDurationText(mp.getDuration()));
        playerSeekBar.setMax(mp.getDuration());
        mp.start();
        animation.start();
        // Applies the repeat-one flag to the newly prepared item.
        player.setLooping(repeatOne);
    }


    @Override
    public void onCompletion(MediaPlayer mp) {

        if (mp == null) return;
        // Completion is handled only if the player is still playing or its position is past zero.
        if (mp.isPlaying() || mp.getCurrentPosition() > 0) { //If is playing or has data that have been played

            // On the last file, repeat starts the list again at index 0, shuffle picks a random
            // index, and with neither the screen closes.
            if (currentAssetFileIndex == assetFiles.size() - 1) {
                // Last Asset File
                // if Repeat on : Repeat playlist
                // Else : Stop Asset file
                if (repeat) {
                    currentAssetFileIndex = 0;
                    playAssetFile();
                } else if (shuffle) {
                    currentAssetFileIndex = randomIndex();
                    playAssetFile();
                } else {
                    /**
                     * if not repeat ... and not shuffle ... stop player when it ends then return to the previous activity
                     */

                    onBackPressed();
                }

            } else if (shuffle) {
                currentAssetFileIndex = randomIndex();
                playAssetFile();

            } else {
                // Otherwise the following item plays; in a list of 5 at index 2 it moves to 3.
                playNextAssetFile();
            }
        }
    }

    private int randomIndex() {
        // Gives 0 to size-1 and may pick the item that just ended; a list of one always gives 0,
        // and an empty list makes nextInt throw IllegalArgumentException.
        return new Random().nextInt(assetFiles.size());
    }

    private void playAssetFile() {
        // The UI is reset to position 0 and the new title before the asynchronous prepare;
        // currentAssetFileIndex must lie within the list or get throws.
        playerCurrentPositionTextView.setText(player.getDurationText(0));
        assetFileNameTextView.setText(assetFiles.get(currentAssetFileIndex).getTitle());
        playerSeekBar.setProgress(0);

        try {
            AssetFileDescriptor assetFileDescriptor = getAssets().openFd(assetFiles.get(currentAssetFileIndex).getPath());
            FileDescriptor fileDescriptor = assetFileDescriptor.getFileDescriptor();

            // reset returns the player to its idle state, where setDataSource is allowed even if a
            // previous item was loaded.
            player.reset();
            // Offset and length select this asset's bytes within the shared descriptor that openFd
            // returns.
            player.setDataSource(fileDescriptor, assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            assetFileDescriptor.close(); // The player keeps its own copy of the descriptor
            // calls onPrepared Listener
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    playerDurationTextView.setText(player.getDurationText(mp.getDuration()));
                    playerSeekBar.setMax(mp.getDuration());
                    mp.start();
                    animation.start();
                    player.setLooping(repeatOne);
                }
            });
            // prepareAsync returns at once and playback starts in the prepared callback; an
            // IOException from openFd or setDataSource is only logged, leaving the player reset.
            player.prepareAsync();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The null check makes sure repeated calls release the player only once.
        if (player != null) {
            player.release();
            player = null; // Callbacks still pending check for null and leave the released player alone
            abandonAudioFocusRequest();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Also reached without onBackPressed, e.g. when the task is removed
        seekHandler.removeCallbacksAndMessages(null);
        // Stops the focus retry loop so it cannot post again after the activity is gone.
        audioFocusRequestHandler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.release();
            player = null;
        }
        abandonAudioFocusRequest();
        super.onDestroy();
    }

    private void abandonAudioFocusRequest() {
        // Mirrors requestAudioFocus: the listener form before API 26, the stored request object
        // afterwards.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            audioManager.abandonAudioFocus(this);
        } else if (audioFocusRequest != null) {
            audioManager.abandonAudioFocusRequest(audioFocusRequest);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Dragging through 10000, 20000 and 30000 within 300 ms runs a single seek to 30000,
            // 300 ms after the last change, and only if the player still exists and is playing.
            seekHandler.removeCallbacksAndMessages(null);
            seekHandler.postDelayed(() -> {
                if (player != null && player.isPlaying()) {
                    if (player.getCurrentPosition() < player.getDuration()) {
                        player.seekTo(progress);
                    }
                }

            }, 300);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private void togglePlayAndPause() {
        if (player != null) {
            // Resuming asks for focus first; if it is not granted, the player stays paused and the
            // icon is unchanged.
            if (player.isPlaying()) {
                player.pause();
                animation.stop();
                playAndPauseButton.setImageResource(R.drawable.play_icon);
            } else {
                int audioFocusRequestResult = requestAudioFocus();
                if (audioFocusRequestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    player.start();
                    animation.start();
                    playAndPauseButton.setImageResource(R.drawable.pause_icon);
                }
            }
        }
    }

    private void playNextAssetFile() {
        // The last index has no successor, so a manual next stops there even with repeat on.
        if (currentAssetFileIndex == assetFiles.size() - 1) {
            //Last Asset File
            return;
        }
        currentAssetFileIndex++;
        playAssetFile();
        playAndPauseButton.setImageResource(R.drawable.pause_icon);
    }

    /**
     * Audio Focus
     */

    @Override
    public void onAudioFocusChange(int focusChange) {
        // A transient loss pauses through togglePlayAndPause and remembers the state; a later gain
        // resumes through togglePlayAndPause, which requests focus again.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // Resume Playback
                if (player != null && playerWasPlaying && !player.isPlaying()) {
                    togglePlayAndPause();
                }

                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                // Stop Playback
                onBackPressed();

                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Pause Playback
                if (player != null) {
                    if (player.isPlaying()) {
                        playerWasPlaying = true;
                        togglePlayAndPause();
                    } else {
                        playerWasPlaying = false;
                    }
                }
                break;
        }
    }

}
