/*
 * Plays one remote MP4 full screen in landscape, with system playback controls and a banner ad.
 * onCreate loads the layout, adds the banner, fixes the orientation and then calls
 * setupAndPlayVideo, which sets the source and listeners. Playback starts only once the player
 * reports it is prepared.
 */
package com.taltato.arabisch_2;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

        public class Video1Activity extends AppCompatActivity {

            private VideoView videoView;

            @Override
            protected void onCreate(@Nullable Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.video); // Use the layout file that includes the VideoView
                // showBanner casts this context to AppCompatActivity, which this class satisfies,
                // and fills the adViewParent container from the video layout.
                Ads.showBanner(this,findViewById(R.id.adViewParent));
                checkNetworkConnection();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                videoView = findViewById(R.id.videoView);

                setupAndPlayVideo();
            }

            private void setupAndPlayVideo() {
                // Set the video URI
                videoView.setVideoPath("https://media-host.example/wp-include/app_pro/Islami/lieder/video/onlein/vid/mp3_001/001.mp4");

                // Add a MediaController for playback controls
                MediaController mediaController = new MediaController(this);
                mediaController.setAnchorView(videoView);
                videoView.setMediaController(mediaController);

                // Start playback when the video is ready
                videoView.setOnPreparedListener(mp -> videoView.start());

                // Nothing to do on completion
                videoView.setOnCompletionListener(mp -> {
                });

                // Handle errors during playback
                videoView.setOnErrorListener((mp, what, extra) -> {
                    // Returning false leaves the error unhandled, so VideoView's own error
                    // handling still runs after the toast.
                    showToast();
                    return false;
                });
            }

            private void showToast() {
                Toast.makeText(this.getApplicationContext(), "Error playing video", Toast.LENGTH_SHORT).show();
            }

            private void checkNetworkConnection() {
                // No check is performed
            }
        }
