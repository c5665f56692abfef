/*
 * Finds songs once, at construction, by listing the root of the app's assets and wrapping each
 * name ending in .mp3 as an AssetSong; loadSongs returns a new list copy on each call.
 */
package com.welvofen.babysongs;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SongsStorage {
    private final Context mContext;
    private List<Song> mAssetsSongs;

    public SongsStorage(Context pContext) {
        mContext = pContext;
        mAssetsSongs = new ArrayList<>();
        AssetManager assets = mContext.getAssets();
        try {
            for (String name : assets.list("")) {
                if (name.endsWith(".mp3")) {
                    mAssetsSongs.add(new AssetSong(pContext, name));
                }
            }
        } catch (IOException e) {
            // If listing the assets fails, the error is printed and the song list stays empty.
            e.printStackTrace();
        }
    }

    public List<Song> loadSongs() {
        LinkedList<Song> songs = new LinkedList<>();
        songs.addAll(mAssetsSongs);

        return songs;
    }
}
