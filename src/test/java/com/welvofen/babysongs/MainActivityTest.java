package com.welvofen.babysongs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);

    @After
    public void tearDown() {
        controller.pause().destroy();
    }

    private RecyclerView launch() {
        controller.setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get().findViewById(R.id.songs_list);
    }

    @Test
    public void launchListsEveryMp3OfTheAssetRootByTitle() {
        RecyclerView list = launch();

        assertEquals(2, list.getChildCount());
        assertEquals("Lullaby", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("Twinkle", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void shareItemOpensAChooserForAPlainTextMessageWithTheStoreLink() {
        MainActivity activity = controller.setup().get();
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);

        activity.onOptionsItemSelected(menu.findItem(R.id.share));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Baby Songs: lullabies that play your baby to sleep. "
                + "https://play.google.com/store/apps/details?id=com.welvofen.babysongs",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
