/*
 * A playable track: display title, path key, and loading itself into a MediaPlayer.
 */
package com.welvofen.babysongs;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

public interface Song {
    public String getTitle();
    public void setSource(Context pContext, MediaPlayer pMediaPlayer) throws IOException;
    public String getPath();
}
