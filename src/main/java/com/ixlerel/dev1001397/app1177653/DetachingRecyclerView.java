/*
 * A RecyclerView that, on being detached from its window, swaps its adapter for null and removes
 * its current views, so the adapter is dropped along with this view; the constructors only pass
 * through.
 */
package com.ixlerel.dev1001397.app1177653;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {
    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        // The base detach runs first, and the adapter is released after it.
        super.onDetachedFromWindow();

        // release the adapter so it no longer holds on to this view
        swapAdapter(null, true);
    }
}
