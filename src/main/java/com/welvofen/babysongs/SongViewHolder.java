/*
 * Holds one list row's title view; bind sets the title and a click listener that posts a SongClick
 * wrapping the row's song to the default EventBus, where MainActivity receives it while resumed.
 */
package com.welvofen.babysongs;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

public class SongViewHolder extends RecyclerView.ViewHolder {
    private final TextView mTitle;

    public SongViewHolder(View itemView) {
        super(itemView);
        mTitle = itemView.findViewById(R.id.title);
    }

    public void bind(final Song pSong) {
        // The listener is replaced on every bind, so a recycled row posts its newest song.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new SongClick(pSong));
            }
        });
        mTitle.setText(pSong.getTitle());
    }

    public static class SongClick {
        private final Song mSong;

        public SongClick(Song pSong) {
            mSong = pSong;
        }

        public Song getSong() {
            return mSong;
        }
    }
}
