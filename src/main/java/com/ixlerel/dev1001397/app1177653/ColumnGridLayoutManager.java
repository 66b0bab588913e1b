package com.ixlerel.dev1001397.app1177653;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * A {@link GridLayoutManager} that keeps column widths consistent in landscape mode.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {

    /** Reference to the view for which we are calculating column width.  */
    protected WeakReference<RecyclerView> recyclerView = new WeakReference<RecyclerView>(null);

    public ColumnGridLayoutManager(Context context, int initialSpanCount) {
        super(context, initialSpanCount);
    }

    /** Span count last set on this layout manager.  */
    protected int columnCount;

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        // The stored value is the base for the next computation. After an attach, it is the count
        // computeColumnCount() picked.
        this.columnCount = spanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // Whenever we're attached, we need to recompute the span count.
        this.recyclerView = new WeakReference<RecyclerView>(view);
        this.setSpanCount(computeColumnCount(columnCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        this.recyclerView = new WeakReference<RecyclerView>(null);
    }

    /**
     * Gets the number of columns that should exist in the {@link RecyclerView} with the given measurements.
     *
     * @return the number of columns that this layout manager will produce
     */

    protected final int computeColumnCount(int span) {
        RecyclerView view = this.recyclerView.get();
        if (view == null) {
            return span;
        }

        // A width of 0 means the view has not been measured. The listener reruns this once after
        // the first layout.
        if (view.getWidth() == 0) {
            // View hasn't been measured yet, install a listener to update the span count on first layout
            view.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ColumnLayoutListener(view));
            return span;
        }

        Context context = view.getContext();
        if (ThemeUtils.isLandscape(context)) {
            // Landscape mode: Computes the ideal number of columns that keeps column width as consistent as possible

            int specifiedWidth = view.getWidth();

            // Ideal width for a single grid column
            int targetWidth = ThemeUtils.getScreenWidth(context) / span;

            // Loop through span counts to find the value that yields the best column widths
            int bestColumns = span;
            // Example: screen 1200, span 2 gives a target of 600. With a view width of 2400, the
            // widths are 1200, 800, 600 and 480, with differences 600, 200, 0 and 120. The loop
            // stops at 5 columns and picks 4.
            int bestDifference = Integer.MAX_VALUE;
            int minColumns = span;
            int maxColumns = minColumns + 9;  // Upper limit
            int prevDifference = Integer.MAX_VALUE;
            for (int i = minColumns; i < maxColumns; i++) {
                int adjustedWidth = specifiedWidth / i;
                int difference = Math.abs(adjustedWidth - targetWidth);
                if (difference < bestDifference) {
                    bestColumns = i;
                    bestDifference = difference;
                } else if (difference > prevDifference) {
                    // The difference from the ideal column width keeps increasing. So stop here.
                    break;
                }
                prevDifference = difference;
            }
            span = bestColumns;
        } else {
            // Portrait mode: keep the given span count
            view.getWidth();
        }
        return span;
    }
    /**
     * Listens for the first layout of a {@link RecyclerView} and then updates its {@code span count}.
     */
    protected final class ColumnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private RecyclerView recyclerView;

        public ColumnLayoutListener(RecyclerView rv) {
            this.recyclerView = rv;
        }

        @Override
        public final void onGlobalLayout() {

            final RecyclerView rv = this.recyclerView;
            // Prior to Jellybean, the method was different.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                // The listener removes itself so the span is recomputed only on the first layout.
                rv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                rv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            // This assumes the view's layout manager is a GridLayoutManager. If this manager was
            // detached meanwhile, the stored column count is applied unchanged.
            GridLayoutManager layoutManager = (GridLayoutManager) rv.getLayoutManager();
            layoutManager.setSpanCount(computeColumnCount(ColumnGridLayoutManager.this.columnCount));
        }
    }
}
