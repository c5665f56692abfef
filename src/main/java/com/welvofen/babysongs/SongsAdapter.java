/*
 * Backs the song RecyclerView with a list copied once, in the constructor, from
 * SongsStorage.loadSongs(); rows are inflated from item_song and bound by position, so list order
 * is display order and later storage changes are not seen.
 */
package com.welvofen.babysongs;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

public class SongsAdapter extends RecyclerView.Adapter<SongViewHolder> {
    private final List<Song> mSongs = new LinkedList<>();
    private final LayoutInflater mLayoutInflater;

    public SongsAdapter(Context pContext, SongsStorage pSongsStorage) {
        mSongs.addAll(pSongsStorage.loadSongs());
        mLayoutInflater = LayoutInflater.from(pContext);
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_song, parent, false);
        return new SongViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SongViewHolder holder, int position) {
        holder.bind(mSongs.get(position));
    }

    @Override
    public int getItemCount() {
        return mSongs.size();
    }
}
