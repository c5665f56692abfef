/*
 * Robolectric tests that drive MainActivity through its controller and check what the user sees
 * and what it starts. These include the song rows, the play-time dialog that a tap opens, the
 * service intent that a choice sends, and the share chooser. Each test builds its own activity,
 * and the shared tearDown pauses and destroys it, so a test that leaves it paused must resume it
 * first.
 */
package com.welvofen.babysongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);

    @After
    public void tearDown() {
        controller.pause().destroy();
    }

    private RecyclerView launch() {
        controller.setup();
        // Runs work queued on the main looper during setup, so the list is read only after that
        // work has finished.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get().findViewById(R.id.songs_list);
    }

    @Test
    public void launchListsEveryMp3OfTheAssetRootByTitle() {
        RecyclerView list = launch();

        // Two rows are expected, in the order Lullaby then Twinkle.
        assertEquals(2, list.getChildCount());
        assertEquals("Lullaby", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("Twinkle", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void tappingASongAsksForATimeAndStartsTheServiceWithIt() {
        launch().getChildAt(0).performClick();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("How long should it play?", title.getText().toString());
        ListView times = dialog.getListView();
        // The dialog offers five times, and position 2 is the "1 hour" choice that this test picks
        // below.
        assertEquals(5, times.getAdapter().getCount());
        assertEquals("1 hour", times.getAdapter().getItem(2));

        // Clicks position 2 with id 2, which is the same as tapping the "1 hour" row.
        times.performItemClick(null, 2, 2);

        Intent started = shadowOf(controller.get()).getNextStartedService();
        assertEquals(MusicService.ACTION_PLAY, started.getAction());
        assertEquals("Lullaby.mp3", started.getStringExtra(MusicService.EXTRA_SONG));
        // One hour is 60 × 60 × 1000 = 3,600,000 ms, so the duration extra is in milliseconds.
        assertEquals(3600000L, started.getLongExtra(MusicService.EXTRA_DURATION, 0));
    }

    @Test
    public void aSongClickWhilePausedShowsNoDialog() {
        launch();
        controller.pause();

        // Posts the click event on the default EventBus directly, while the activity is paused.
        EventBus.getDefault().post(new SongViewHolder.SongClick(new AssetSong(controller.get(), "Lullaby.mp3")));

        assertNull(ShadowDialog.getLatestDialog());
        // Puts the activity back in the resumed state, so tearDown's pause runs from the state
        // that the other tests leave.
        controller.resume();
    }

    @Test
    public void shareItemOpensAChooserForAPlainTextMessageWithTheStoreLink() {
        MainActivity activity = controller.setup().get();
        RoboMenu menu = new RoboMenu(activity);
        // Fills a RoboMenu by hand, so that the share item can be looked up and selected.
        activity.onCreateOptionsMenu(menu);

        activity.onOptionsItemSelected(menu.findItem(R.id.share));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The link ends in the app's package name, which is the value that ShareHelper passes into
        // the share_text format.
        assertEquals("Baby Songs: lullabies that play your baby to sleep. "
                + "https://play.google.com/store/apps/details?id=com.welvofen.babysongs",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
