// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no registry
// serves: only the members the app calls. A player is a renderer that can't be had here: it plays nothing.
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Base of the activities that hold a YouTubePlayerView.
 */
public class YouTubeBaseActivity extends Activity {
}
