/*
 * Robolectric tests for MusicService that start it with play intents and then act on it only
 * through its foreground notification. The tests check the player's state, the remaining-time text
 * and the list of action titles. Every fake media player reports a 3000 ms song with a 100 ms
 * preparation delay, so idling the main looper for 100 ms moves a player from preparing to
 * started. The service's progress timer runs on a real thread, so tests that read the refreshed
 * text sleep past one tick after idling the looper.
 */
package com.welvofen.babysongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    private static final int SONG_LENGTH_MS = 3000;
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private ServiceController<MusicService> controller;

    @Before
    public void setUp() {
        // Each fake player reports a 3000 ms duration and a 100 ms preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new MediaInfo(SONG_LENGTH_MS, 100));
        // Collects the shadow of each player the service creates, so player() returns the newest
        // one and tests can count how many were made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    private void play(long pDuration) {
        Intent play = new Intent(RuntimeEnvironment.getApplication(), MusicService.class)
                .setAction(MusicService.ACTION_PLAY)
                .putExtra(MusicService.EXTRA_SONG, "Lullaby.mp3")
                .putExtra(MusicService.EXTRA_DURATION, pDuration);
        // The service is created only on the first play, and later plays send a new start command
        // to the same instance.
        if (controller == null) {
            controller = Robolectric.buildService(MusicService.class, play).create();
        }
        // Sends the play command with flags 0 and start id 1.
        controller.withIntent(play).startCommand(0, 1);
    }

    private static void idle(long pMillis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(pMillis));
    }

    /** The progress timer runs once a second on a real thread. */
    private static void waitForTick() throws InterruptedException {
        Thread.sleep(1500);
    }

    private ShadowMediaPlayer player() {
        // Fails with an index error if no player has been created yet.
        return players.get(players.size() - 1);
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up the notification under the last foreground id, so once the service cancels it
        // the result is null.
        return shadowOf(manager).getNotification(shadowOf(controller.get()).getLastForegroundNotificationId());
    }

    private String actionTitles() {
        StringBuilder titles = new StringBuilder();
        for (Notification.Action action : notification().actions) {
            // Each title is followed by '|', giving for example "Pause|Stop|+1 hour|".
            titles.append(action.title).append('|');
        }
        return titles.toString();
    }

    /** Runs the intent that the notification's action with this title holds. */
    private void tap(String pTitle) {
        for (Notification.Action action : notification().actions) {
            if (pTitle.contentEquals(action.title)) {
                // Delivers the action's saved intent straight to the service as a new start
                // command with start id 2, without firing the PendingIntent.
                controller.withIntent(shadowOf(action.actionIntent).getSavedIntent()).startCommand(0, 2);
                return;
            }
        }
        throw new AssertionError("no action " + pTitle + " in " + actionTitles());
    }

    private void assertStopped() {
        // A stopped service has released its player, left the foreground and removed its
        // notification.
        assertEquals(State.END, player().getState());
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
        assertNull(notification());
    }

    @Test
    public void playGoesForegroundAtOnceThenPlaysWithTheRemainingTimeAndActions() {
        play(3600000);

        assertEquals("Lullaby", shadowOf(controller.get()).getLastForegroundNotification()
                .extras.getString(Notification.EXTRA_TITLE));
        // The notification is already in the foreground while the player is still preparing.
        assertEquals(State.PREPARING, player().getState());

        idle(100);

        assertEquals(State.STARTED, player().getState());
        // The limit of 3,600,000 ms shows as "01:00:00".
        assertEquals("01:00:00", notification().extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Pause|Stop|+1 hour|", actionTitles());
    }

    @Test
    public void pauseAndResumeFromTheNotificationSwapTheOfferedAction() {
        play(3600000);
        idle(100);

        tap("Pause");
        assertEquals(State.PAUSED, player().getState());
        assertEquals("Resume|Stop|+1 hour|", actionTitles());

        tap("Resume");
        assertEquals(State.STARTED, player().getState());
        assertEquals("Pause|Stop|+1 hour|", actionTitles());
    }

    @Test
    public void stopReleasesThePlayerEvenWhilePreparingAndALaterPlayWorks() {
        play(3600000);
        idle(100);
        tap("Stop");
        assertStopped();

        // No idle here, so Stop arrives while this second player is still preparing.
        play(3600000);
        tap("Stop");
        assertStopped();

        play(3600000);
        idle(100);
        // Each play after a stop makes a new player, so three have been created by now.
        assertEquals(3, players.size());
        assertEquals(State.STARTED, player().getState());
    }

    @Test
    public void postponeAddsAnHourToWhatRemains() throws InterruptedException {
        play(3600000);
        idle(100);

        tap("+1 hour");
        waitForTick();

        // The tick refreshes the text, and one added hour on top of the one-hour limit shows as
        // "02:00:00".
        assertEquals("02:00:00", notification().extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void withoutALimitThereIsNoPostponeAndPlayDoesNotStopOnTime() throws InterruptedException {
        // A duration of -1 sets no limit, and the "+1 hour" action is then left out.
        play(-1);
        idle(100);
        assertEquals("Pause|Stop|", actionTitles());

        // Running 2000 ms past the start, plus one tick, still leaves the player started.
        idle(2000);
        waitForTick();

        assertEquals(State.STARTED, player().getState());
    }

    @Test
    public void playStopsOnceThePlayedTimePassesTheLimitCountingALoopOnce() throws InterruptedException {
        // The limit is 4000 ms, which is longer than one 3000 ms round of the song.
        play(4000);
        idle(100);

        idle(2500);
        waitForTick();
        // The song loops at 3000 ms and is 500 ms into its second round: 3000 ms played in all.
        idle(1000);
        waitForTick();
        assertEquals(State.STARTED, player().getState());
        // 4000 ms limit minus 3000 ms played leaves 1000 ms, shown as "00:00:01".
        assertEquals("00:00:01", notification().extras.getString(Notification.EXTRA_TEXT));

        // Another 1500 ms takes the played time past 4000 ms, so the next tick stops playback.
        idle(1500);
        waitForTick();
        assertStopped();
    }
}
