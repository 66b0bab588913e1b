/*
 * Runs one test for each screen name in the list. AppHost launches the screen by that name, and
 * the test pauses playback and then taps the first row of the recycler list. It expects the audio
 * service to be Playing and the track title view to show that row's title. Each run gets its own
 * AppHost, which is closed after the test.
 */
package com.ixlerel.dev1001397.app1177653;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** Each player screen, started from its launcher entry, plays its first track when its row is tapped. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ScreensTest {

    /**
     * The names are the simple class names of the screen activities, and the test checks this
     * after launch. {0} puts the name into each run's test name.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<String> screens() {
        return Arrays.asList(
                "Audioplayer_1612899391_3a3b965cd7",
                "Audioplayer_1612899516_b85b2b879a",
                "Audioplayer_1612899597_5c39d514d1",
                "Audioplayer_1612899676_baa6bd2bb7",
                "Audioplayer_1612899804_339bd3595d",
                "Audioplayer_1612899896_8df95f775e",
                "Audioplayer_1612900006_8b012e3b64",
                "Audioplayer_1612900140_1e6c96e15b",
                "Audioplayer_1612900259_00b57061a6",
                "Audioplayer_1612900553_5a6245dcf6",
                "Audioplayer_1612901151_21bf7d67ae",
                "Audioplayer_1612902923_177ce48a7a",
                "Audioplayer_1612903039_f800f21cbf",
                "Audioplayer_1612903134_3e130d8eb3",
                "Audioplayer_1612903306_edbbd996ac",
                "Audioplayer_1612903463_b1254d1b02",
                "Audioplayer_1612903590_432c066cf8",
                "Audioplayer_1612903785_ae687988ab",
                "Audioplayer_1612903912_690733c0fe"
        );
    }

    private final String screenName;
    private AppHost host;

    public ScreensTest(String screenName) {
        this.screenName = screenName;
    }

    @After
    public void close() {
        // host is assigned inside the test, so it is null if the AppHost constructor threw.
        if (host != null) {
            host.close();
        }
    }

    @Test
    public void tappedFirstRowPlays() throws Exception {
        host = new AppHost();
        Activity screen = host.launch(screenName);
        assertEquals(screenName, screen.getClass().getSimpleName());
        // Pausing first puts the service in Paused, so the Playing asserted later follows the row
        // tap.
        screen.findViewById(R.id.pause).performClick();
        host.settle();
        assertEquals(AudioService.PlaybackState.Paused, host.service(AudioService.class).getState());

        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler);
        // Row 0 must already be laid out as a child of the list. The 360x640 dp configuration
        // gives the list a size to lay rows out in.
        list.getChildAt(0).performClick();
        host.settle();
        assertEquals(AudioService.PlaybackState.Playing, host.service(AudioService.class).getState());
        String title = ((TextView) list.getChildAt(0).findViewById(R.id.row_title)).getText().toString();
        // The check compares with the text shown in the tapped row, so it holds whatever each
        // screen's first track is called.
        assertEquals(title, ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
    }
}
