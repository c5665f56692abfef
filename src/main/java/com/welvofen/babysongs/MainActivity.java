/*
 * Lists the bundled songs and starts playback. onCreate fills a RecyclerView through SongsAdapter
 * and SongsStorage; a tapped row posts a SongViewHolder.SongClick on EventBus, which reaches
 * onEventMainThread only between onResume and onPause. That handler asks how long to play, turns
 * the choice into milliseconds and sends MusicService an ACTION_PLAY intent carrying the song's
 * path and the limit.
 */
package com.welvofen.babysongs;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import de.greenrobot.event.EventBus;

import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {
    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        AnalyticsHelper.trackInstall();
        AnalyticsHelper.trackStart();

        mRecyclerView = findViewById(R.id.songs_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(new SongsAdapter(this, new SongsStorage(this)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is paired with the unregister in onPause, so row clicks are only handled
        // while the activity is in the foreground.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        new MenuInflater(this).inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.share:
                AnalyticsHelper.trackShare();
                ShareHelper.share(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * EventBus finds this handler by its onEventMainThread name and event type and runs it on the
     * main thread, which showing a dialog requires.
     */
    public void onEventMainThread(final SongViewHolder.SongClick pSongClick) {
        AnalyticsHelper.songClick(pSongClick.getSong());

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.play_song_title);
        // The dialog index maps to a limit in milliseconds, so the order of R.array.play_time must
        // match these cases: index 1 gives 30 × 60,000 = 1,800,000 ms, and index 4 gives -1, which
        // MusicService treats as no limit.
        builder.setItems(getResources().getStringArray(R.array.play_time), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                long time;
                switch (which) {
                    case 0:
                        time = TimeUnit.MINUTES.toMillis(10);
                        break;
                    case 1:
                        time = TimeUnit.MINUTES.toMillis(30);
                        break;
                    case 2:
                        time = TimeUnit.HOURS.toMillis(1);
                        break;
                    case 3:
                        time = TimeUnit.HOURS.toMillis(2);
                        break;
                    case 4:
                        time = -1;
                        break;
                    default:
                        time = 0;
                }
                AnalyticsHelper.clickTime(pSongClick.getSong(), time);
                playSong(pSongClick.getSong(), time);
            }
        });
        builder.show();
    }

    /**
     * Only the path crosses to the service, which rebuilds an AssetSong from it, so the path must
     * be an asset file name.
     */
    private void playSong(Song pSong, long pTime) {
        Intent serviceIntent = new Intent(this, MusicService.class);
        serviceIntent.setAction(MusicService.ACTION_PLAY);
        serviceIntent.putExtra(MusicService.EXTRA_SONG, pSong.getPath());
        serviceIntent.putExtra(MusicService.EXTRA_DURATION, pTime);
        startService(serviceIntent);
    }
}
