package com.welvofen.babysongs;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Song stored in the app's assets; the title is the path with ".mp3" removed, so "Lullaby.mp3"
 * becomes "Lullaby".
 */
public class AssetSong implements Song {
    private final String mTitle;
    private WeakReference<AssetManager> mAssetManagerWeakReference;
    private String mPath;

    public AssetSong(Context pContext, String pPath) {
        mAssetManagerWeakReference = new WeakReference<>(pContext.getAssets());
        mPath = pPath;
        mTitle = pPath.replace(".mp3", "");
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public void setSource(Context pContext, MediaPlayer pMediaPlayer) throws IOException {
        // An asset shares one underlying file with others, so the player needs the start offset
        // and length as well as the descriptor. The player keeps its own copy, so ours is closed.
        AssetFileDescriptor afd = pContext.getAssets().openFd(mPath);
        pMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        afd.close();
    }

    @Override
    public String getPath() {
        return mPath;
    }
}
