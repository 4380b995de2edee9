/*
 * Checks three list helpers on their own, using the context of a main activity built by
 * Robolectric: the playlist fragment's grid spacing decoration, the divider decoration and the
 * endless scroll listener. The offsets helper drives each decoration and fakes the adapter
 * position it reads. The listener is driven by item counts and first-visible positions that the
 * test sets by hand in a shared array.
 */
package com.valvalin.ost2018;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.valvalin.ost2018.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.DividerItemDecoration;
import unnamed.EndlessScrollListener;
import unnamed.PlaylistFragment;

/**
 * The list rules the screens rest on: the grid's spacing, the divider's room, the endless list's
 * threshold.
 */
@RunWith(RobolectricTestRunner.class)
public class ListRulesTest {
    /**
     * Built once for each test instance. Calling create() alone gives a themed context for styled
     * attributes and views, with no need to resume.
     */
    private final Context context = Robolectric.buildActivity(MainActivity.class).create().get();

    @Test
    public void gridSpacingSharesEachGapBetweenColumnsAndKeepsTheEdges() {
        PlaylistFragment fragment = new PlaylistFragment();
        // Two columns with spacing 25 and edges. Position 0 gets the full 25 on its outer left and
        // on top, and 12 toward its neighbour. Position 3 is the right column of a later row: it
        // gets 13, the rest of the 25 gap, on its left, 25 at the right edge, and nothing on top.
        assertEquals(new Rect(25, 25, 12, 25), offsets(fragment.new GridSpacingItemDecoration(2, 25, true), 0));
        assertEquals(new Rect(13, 0, 25, 25), offsets(fragment.new GridSpacingItemDecoration(2, 25, true), 3));
        // With spacing 30 and no edges, position 0 gets only half the gap (15) on its inner right
        // and nothing on its outer sides. Position 3 gets 15 on its inner left and the full 30
        // above it, which separates it from the row before.
        assertEquals(new Rect(0, 0, 15, 0), offsets(fragment.new GridSpacingItemDecoration(2, 30, false), 0));
        assertEquals(new Rect(15, 30, 0, 0), offsets(fragment.new GridSpacingItemDecoration(2, 30, false), 3));
    }

    @Test
    public void dividerReservesItsOwnSizeBelowOrBesideEachItem() {
        // The expected sizes come from the theme's list divider drawable, so the test follows
        // whatever that drawable measures.
        Drawable divider = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider}).getDrawable(0);
        Rect below = new Rect();
        // Uses the getItemOffsets overload that takes a position, which the decoration answers
        // from its orientation alone.
        new DividerItemDecoration(context, LinearLayout.VERTICAL).getItemOffsets(below, 0, new RecyclerView(context));
        assertEquals(new Rect(0, 0, 0, divider.getIntrinsicHeight()), below);
        Rect beside = new Rect();
        new DividerItemDecoration(context, LinearLayout.HORIZONTAL).getItemOffsets(beside, 0, new RecyclerView(context));
        assertEquals(new Rect(0, 0, divider.getIntrinsicWidth(), 0), beside);
        // The constructor must throw for any orientation value other than the two LinearLayout
        // constants.
        try {
            new DividerItemDecoration(context, 7);
            fail("an orientation other than HORIZONTAL or VERTICAL is refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void endlessListAsksForTheNextPageOnceWithinTheThreshold() {
        // An array, so the anonymous overrides read values that each step can change without
        // building new objects.
        final int[] state = {20, 8}; // items, first visible
        final StringBuilder pages = new StringBuilder();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context) {
            @Override
            public int getItemCount() {
                return state[0];
            }

            @Override
            public int findFirstVisibleItemPosition() {
                return state[1];
            }
        };
        // Six visible children. Together with the listener's threshold, this fixes the point at
        // which a load is due.
        RecyclerView view = new RecyclerView(context) {
            @Override
            public int getChildCount() {
                return 6;
            }
        };
        EndlessScrollListener listener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                pages.append(page);
            }
        };
        listener.onScrolled(view, 0, 10); // 14 left past the first visible 8: more than 5 ahead
        state[1] = 9;
        listener.onScrolled(view, 0, 10); // 14 <= 9 + 5: page 2
        listener.onScrolled(view, 0, 10); // still loading: nothing more
        state[0] = 30;
        state[1] = 19;
        listener.onScrolled(view, 0, 10); // the page came, and the end is near again: page 3
        // Page 1 counts as already shown, so the first load asks for 2. The call made before the
        // item count grew gave nothing, so a new page is asked for only after the previous one has
        // arrived.
        assertEquals("23", pages.toString());
    }

    /**
     * Returns the offsets a decoration gives a new view when the parent reports this adapter
     * position for any child, so an item can be placed in the grid without an adapter.
     */
    private Rect offsets(RecyclerView.ItemDecoration decoration, final int position) {
        RecyclerView parent = new RecyclerView(context) {
            @Override
            public int getChildAdapterPosition(View child) {
                return position;
            }
        };
        Rect rect = new Rect();
        decoration.getItemOffsets(rect, new View(context), parent, new RecyclerView.State());
        return rect;
    }
}
