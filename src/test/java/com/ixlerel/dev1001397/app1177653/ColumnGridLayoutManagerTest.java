/*
 * Checks the column count that ColumnGridLayoutManager settles on. columnsFor lays out a
 * RecyclerView at a given pixel width, attaches a new manager with a given span and reads back
 * getSpanCount(). The two tests use the same width and span under a landscape and a portrait
 * configuration.
 */
package com.ixlerel.dev1001397.app1177653;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ColumnGridLayoutManagerTest {

    private static int columnsFor(int viewWidth, int span) {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView view = new RecyclerView(context);
        // The view gets its 2400 px width before the manager is attached. At mdpi one dp is one
        // pixel, so the qualifiers' dp sizes are also pixel sizes.
        view.layout(0, 0, viewWidth, 100);
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(context, span);
        manager.onAttachedToWindow(view);
        return manager.getSpanCount();
    }

    @Test
    @Config(qualifiers = "w1200dp-h600dp-land-mdpi")
    public void landscapeKeepsColumnWidthNearTheScreenShare() {
        // screen 1200 px, span 2: target 600 px a column; a 2400 px view fits 4 columns best
        assertEquals(4, columnsFor(2400, 2));
    }

    @Test
    @Config(qualifiers = "w600dp-h1200dp-port-mdpi")
    public void portraitKeepsTheGivenSpan() {
        // The view width and span are the same as in the landscape case, but here the count stays
        // the span that was passed in.
        assertEquals(2, columnsFor(2400, 2));
    }
}
