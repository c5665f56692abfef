/*
 * Plays one asset song on a loop in a foreground service until a time limit runs out. Every
 * request arrives in onStartCommand as an intent action: play from MainActivity, and pause,
 * resume, stop and +1 hour from buttons on the service's own notification. playSong replaces and
 * asynchronously prepares the player, onPrepared starts it and onCompletion rewinds it, while a
 * single-thread timer adds up played time each second, redraws the notification and stops playback
 * past the limit.
 */
package com.welvofen.babysongs;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MusicService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    /**
     * One id for startForeground and every notify, so each update replaces the foreground
     * notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 10001;
    public static final String ACTION_PLAY = "action_play";
    /**
     * Only the notification's PendingIntents use these private actions; MainActivity uses the
     * public play action and extras.
     */
    private static final String ACTION_PAUSE = "action_pause";
    private static final String ACTION_RESUME = "action_resume";
    private static final String ACTION_STOP = "action_stop";
    private static final String ACTION_POSTPONE = "action_postpone";
    public static final String EXTRA_SONG = "extra_song";
    public static final String EXTRA_DURATION = "extra_duration";
    private MediaSession mSession;
    private MediaPlayer mMediaPlayer;
    /**
     * True from prepareAsync until onPrepared or stop; while set, playSong ignores new requests.
     */
    private boolean mPreparing;
    /**
     * Play limit in milliseconds; -1 means no limit, which also hides the +1 hour button.
     */
    private long mPlayTime;
    private Song mSong;
    /**
     * Starts null; cancelTimer replaces it with a fresh executor each time, and scheduleTimer
     * always calls that first.
     */
    ScheduledExecutorService mScheduledExecutorService = null;
    private Runnable mProgressUpdateRunnable;
    private int mProgress;
    private int mTotalProgress;
    private static final String CHANNEL_ID = "channel:songs";
    /**
     * Chooses the pause or resume button; set by pause, resume and onPrepared rather than read
     * from the player.
     */
    private boolean isPlaying;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once and handed to each new executor that scheduleTimer makes.
        mProgressUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs about once a second on the executor thread. It adds the change in position
                // since the last tick, so positions 4000 then 5000 add 1000 ms; after the song
                // loops back to the start, only the new position counts. It holds the service's
                // lock, as playSong() and stop() do, so the player can't be released mid-tick.
                synchronized (MusicService.this) {
                    if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                        int position = mMediaPlayer.getCurrentPosition();
                        int delta = position >= mProgress ? position - mProgress : position;
                        mProgress = position;
                        mTotalProgress += delta;
                        updateNotification(mSong);
                        // With a 10-minute limit of 600,000 ms, the first tick that pushes the
                        // total past it reports the end and stops; a limit of -1 never ends.
                        if (mTotalProgress > mPlayTime && mPlayTime != -1) {
                            AnalyticsHelper.trackPlayEnd(mSong, mTotalProgress);
                            stop();
                        }
                    }
                }
            }
        };
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();

            if (ACTION_PLAY.equals(action)) {
                String filePath = intent.getStringExtra(EXTRA_SONG);
                // One hour is the fallback when the extra is absent; the song is rebuilt from its
                // asset path.
                mPlayTime = intent.getLongExtra(EXTRA_DURATION, TimeUnit.HOURS.toMillis(1));
                mSong = new AssetSong(this, filePath);
                playSong(mSong);
            }

            if (ACTION_PAUSE.equals(action)) {
                AnalyticsHelper.trackPause(mSong);
                pause();
            }

            if (ACTION_RESUME.equals(action)) {
                AnalyticsHelper.trackResume(mSong);
                resume();
            }

            if (ACTION_STOP.equals(action)) {
                AnalyticsHelper.trackStop(mSong);
                stop();
            }

            if (ACTION_POSTPONE.equals(action)) {
                // Adds 3,600,000 ms, so a 600,000 ms limit becomes 4,200,000 and the remaining
                // time shown grows by an hour.
                mPlayTime += TimeUnit.HOURS.toMillis(1);
                AnalyticsHelper.trackPostpone(mSong, mPlayTime);
            }
        }
        // Asks the system, if it kills the service, to recreate it and deliver the last intent
        // again.
        return START_REDELIVER_INTENT;
    }

    private void pause() {
        // A player still preparing reports not playing, so a pause then does nothing.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            isPlaying = false;
            updateNotification(mSong);
        }
    }

    private void resume() {
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
            isPlaying = true;
            updateNotification(mSong);
        }
    }

    public synchronized void playSong(Song pSong) {
        try {
            // Counters restart so the tick measures the new song from zero.
            mTotalProgress = 0;
            mProgress = 0;

            if (mPreparing) return;

            // Releases the previous player and its timer before a new one is made.
            stop();

            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            pSong.setSource(this, mMediaPlayer);

            // A partial wake lock keeps the CPU running while the player plays with the screen
            // off.
            mMediaPlayer.setWakeMode(getApplicationContext(),
                    PowerManager.PARTIAL_WAKE_LOCK);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.prepareAsync();
            mPreparing = true;
            isPlaying = false;

            // The notification first shows the resume button, because isPlaying stays false until
            // onPrepared.
            setupNotification(pSong);
            updateNotification(pSong);
            scheduleTimer();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * cancelTimer runs first so a fresh executor exists; the 0 delay makes the first tick run
     * immediately, then once a second.
     */
    private void scheduleTimer() {
        cancelTimer();

        mScheduledExecutorService.scheduleAtFixedRate(mProgressUpdateRunnable, 0, 1, TimeUnit.SECONDS);
    }

    private void cancelTimer() {
        if (mScheduledExecutorService != null) {
            // shutdownNow cancels the repeating tick and interrupts one that is running.
            mScheduledExecutorService.shutdownNow();
            mScheduledExecutorService = null;
        }
        // A new executor is always left in place, even after stop, so the next scheduleTimer has
        // one to use.
        mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
    }

    private void setupNotification(Song pSong) {
        startForeground(NOTIFICATION_ID, buildNotification(pSong));
    }

    void updateNotification(Song pSong) {
        NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, buildNotification(pSong));
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on every notification build; recreating a channel with an existing id does not
            // make a second one.
            CharSequence name = getString(R.string.app_name);
            String description = "Songs channel";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private Notification buildNotification(Song pSong) {
        int iPlay = isPlaying
                ? R.drawable.ic_pause_white_36dp
                : R.drawable.ic_play_white_36dp;

        createNotificationChannel();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(pSong.getTitle())
                .setContentText(formatProgress())
                .setOnlyAlertOnce(true)
                .addAction(iPlay, getString(isPlaying ? R.string.pause : R.string.resume),
                        isPlaying ? getPauseAction() : getResumeAction())
                .addAction(R.drawable.ic_stop_white_36dp, getString(R.string.stop),
                        getStopIntent());
        // With no limit (-1), the +1 hour button is left out.
        if (mPlayTime != -1) {
            builder.addAction(R.drawable.ic_replay_white_36dp, getString(R.string.plus_1_hour),
                    getPostponeIntent());
        }
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        return builder.build();
    }

    private String formatProgress() {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        df.setTimeZone(tz);
        // Shows limit minus played time in UTC so no zone offset shifts the hours: 1,800,000 −
        // 65,000 = 1,735,000 ms prints 00:28:55. With the -1 limit the absolute value is played
        // time plus 1 ms, so it counts up instead.
        return df.format(new Date(Math.abs(mPlayTime - mTotalProgress)));
    }

    private PendingIntent getPostponeIntent() {
        Intent postpone = new Intent(this, MusicService.class);
        postpone.setAction(ACTION_POSTPONE);
        // All four PendingIntents use request code 0 but differ by action, so the system keeps
        // them apart.
        return PendingIntent.getService(this, 0, postpone, 0);
    }

    private PendingIntent getStopIntent() {
        Intent stop = new Intent(this, MusicService.class);
        stop.setAction(ACTION_STOP);
        return PendingIntent.getService(this, 0, stop, 0);
    }

    private PendingIntent getResumeAction() {
        Intent resume = new Intent(this, MusicService.class);
        resume.setAction(ACTION_RESUME);
        return PendingIntent.getService(this, 0, resume, 0);
    }

    private PendingIntent getPauseAction() {
        Intent pause = new Intent(this, MusicService.class);
        pause.setAction(ACTION_PAUSE);
        return PendingIntent.getService(this, 0, pause, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stop();
    }

    /**
     * Does nothing without a player. Otherwise it releases the player, ends any preparation,
     * removes the foreground notification and resets the timer.
     */
    private synchronized void stop() {
        if (mMediaPlayer != null) {
            mPreparing = false;
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            stopForeground(true);
            cancelTimer();
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        mPreparing = false;
        // Marks playing and redraws before starting, so the button turns to pause.
        isPlaying = true;
        updateNotification(mSong);
        mMediaPlayer.start();
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // Rewinds and restarts, so the song loops until the limit stops it.
        player.seekTo(0);
        player.start();
    }

}
