/*
 * Plays one remote MP4 in landscape in a VideoView with standard playback controls and places a
 * banner ad in the adViewParent view. onCreate sets up the layout, banner and orientation, looks
 * up the VideoView and calls setupAndPlayVideo, which attaches the path, controller and listeners;
 * a playback error shows a short toast.
 */
package com.taltato.arabisch_2;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

public class Video2Activity extends AppCompatActivity {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video);

        Ads.showBanner(this, findViewById(R.id.adViewParent));
        checkNetworkConnection();

        // Set the orientation to landscape
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        videoView = findViewById(R.id.videoView);

        setupAndPlayVideo();
    }

    private void checkNetworkConnection() {

    }

    private void setupAndPlayVideo() {
        String videoPath = "https://media-host.example/wp-include/app_pro/Islami/lieder/video/onlein/vid/mp3_001/002.mp4";
        videoView.setVideoPath(videoPath);

        MediaController mediacontroller = new MediaController(this);
        mediacontroller.setAnchorView(videoView);

        videoView.setMediaController(mediacontroller);

        // Playback starts from the prepared callback, so it begins only once the remote stream has
        // been prepared.
        videoView.setOnPreparedListener(mediaPlayer -> videoView.start());

        videoView.setOnCompletionListener(mediaPlayer -> {
        });

        videoView.setOnErrorListener((mediaPlayer, what, extra) -> {
            showToast();
            // Returning false leaves the error unhandled, so VideoView's own default error
            // handling still follows the toast.
            return false;
        });
    }

    private void showToast() {
        Toast.makeText(getApplicationContext(), "Error playing video", Toast.LENGTH_SHORT).show();
    }
}
