/*
 * Plays one YouTube video full screen, using the "url" intent extra as the video passed to the
 * player. The player view observes the activity lifecycle. Its ready callback loads the video,
 * hides the progress bar and sets loadState, so a later ready callback does not load the video
 * again.
 */
package com.ixlelin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.ixlelin.util.AppUtils;

public class MainTutorielVideoPlay extends AppCompatActivity {


    /**
     * 0 until the first ready callback, then 1.
     */
    private int loadState = 0;
    private String videoUrl;

    private void readVideoUrl() {

        //Lecture du depuis d'une autre activite
        Intent i = getIntent();
        // The caller must pass extras holding "url"; getExtras() returns null when there are none.
        videoUrl = i.getExtras().getString("url");

    }


    private void setupPlayer(){
    }


    private void setupListeners(){

        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tutoriel_video_play);

        AppUtils.setStatusBarColor(this, getWindow(), android.R.color.black);
        setupPlayer();
        readVideoUrl();

        final YouTubePlayerView youTubePlayerView = findViewById(R.id.youtube_player_view);
        // Registering the view as a lifecycle observer lets the player follow the activity's
        // lifecycle events.
        getLifecycle().addObserver(youTubePlayerView);
        youTubePlayerView.enterFullScreen();
        youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(YouTubePlayer youTubePlayer) {

                // Charger la video une seule fois
                if(loadState == 0) {
                    // Playback starts at 0 seconds.
                    youTubePlayer.loadVideo(videoUrl, 0.0F);
                }
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                loadState = 1;

            }
        });

        setupListeners();

    }


}
