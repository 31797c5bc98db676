/*
 * Plays one video by its id in a full-screen player view and closes itself when the session ends.
 * onCreate reads streamingVideoId and, when it is present, starts initializing the
 * YouTubePlayerView with this class as the listener. onInitializationSuccess keeps the player,
 * registers this class for state changes and loads the video. Initialization failures, player
 * errors and the end of the video all go through showDismissableInfoDialog, whose OK button
 * finishes the activity.
 */
package com.zalribex.ismygym.activities;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.custom.CustomDialog;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.ismygym.utils.Constants;

public class YoutubePlayerActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener, YouTubePlayer.PlayerStateChangeListener
{
    /**
     * Null until initialization succeeds; onBackPressed checks it because back can be pressed
     * before then.
     */
    private YouTubePlayer youTubePlayer;
    private String videoId;
    
    
    // base methods
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setupStatusBar(getWindow());
        
        // Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        videoId = getIntent().getStringExtra("streamingVideoId");
        
        // A missing or empty id skips the layout and the player entirely. The error dialog appears
        // over the bare window, and its OK closes the screen.
        if (TextUtils.isEmpty(videoId))
        {
            showDismissableInfoDialog(AppUtils.getString("error_video"));
        }
        else
        {
            setContentView(R.layout.activity_youtube_player);
            
            YouTubePlayerView youTubeView = (YouTubePlayerView)findViewById(R.id.youtubePlayerView);
            youTubeView.initialize(getString(R.string.google_maps_key), this);
            
            String toastMessage = AppUtils.getString("pulsa_atras_salir");
            // The hint is shown once, while the player is still initializing.
            Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT).show();
        }
    }
    
    
    @Override
    public void onBackPressed()
    {
        if (youTubePlayer != null)
        {
            // Playback is paused before super.onBackPressed closes the activity.
            youTubePlayer.pause();
        }
        super.onBackPressed();
    }
    
    
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored)
    {
        youTubePlayer = player;
        youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
        youTubePlayer.setPlayerStateChangeListener(this);
        youTubePlayer.setShowFullscreenButton(true);
        // loadVideo starts playback once the video is loaded, unlike cueVideo, which would only
        // prepare it.
        youTubePlayer.loadVideo(videoId);
    }
    
    
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result)
    {
        Log.e(Constants.TAG_DEBUG, result.toString());
        
        // Only a missing or disabled YouTube service gets the install-or-enable message; every
        // other result shows the generic video error.
        if (result == YouTubeInitializationResult.SERVICE_MISSING || result == YouTubeInitializationResult.SERVICE_DISABLED)
        {
            showDismissableInfoDialog(AppUtils.getString("error_youtube_instalar_habilitar"));
        }
        else
        {
            showDismissableInfoDialog(AppUtils.getString("error_video"));
        }
    }
    
    
    protected void setupStatusBar(Window window)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // From KitKat on, the layout extends under the status bar; the window background is a
            // dark gradient of the main color on every version.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        
        window.setBackgroundDrawable(AppUtils.generateDarkGradientWithColor(this, AppUtils.getMainColor(this)));
    }
    
    
    /**
     * Defined here because this class extends YouTubeBaseActivity rather than ParentActivity.
     * Pressing OK also finishes this screen, so each message shown here ends the player.
     */
    protected void showDismissableInfoDialog(String message)
    {
        CustomDialog customDialog = new CustomDialog(this);
        customDialog.show();
        
        customDialog.setDialogTitle(AppUtils.getString("aviso"));
        customDialog.setDialogMessage(message);
        customDialog.setPositiveButton(AppUtils.getString("ok"), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                finish();
                
            }
        });
    }
    
    
    @Override
    public void onAdStarted()
    {
    }
    
    
    @Override
    public void onError(YouTubePlayer.ErrorReason reason)
    {
        Log.e(Constants.TAG_DEBUG, reason.toString());
        showDismissableInfoDialog(AppUtils.getString("error_video"));
    }
    
    
    @Override
    public void onLoaded(String videoId)
    {
    }
    
    
    @Override
    public void onLoading()
    {
    }
    
    
    @Override
    public void onVideoEnded()
    {
        // Reaching the end shows the sala_online_fin message, and its OK closes the player.
        showDismissableInfoDialog(AppUtils.getString("sala_online_fin"));
    }
    
    
    @Override
    public void onVideoStarted()
    {
    }

}
