package com.welvofen.babysongs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
}
