/*
 * Searches from the main activity's toolbar and checks the search screen's results, its
 * add-to-playlist flow, its error texts, and that returning to the results does not repeat
 * matches. The search helper types a query, submits it and polls until the search fragment shows
 * either a laid-out list with rows or its error layout. A test can search again on the same
 * activity, since the helper reads whatever fragment is current.
 */
package com.valvalin.ost2018;

import static com.valvalin.ost2018.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valvalin.ost2018.activity.MainActivity;
import com.valvalin.ost2018.fragment.SearchFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.PlaybackQueue;
import unnamed.PlaylistManager;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() throws Exception {
        setUpApp();
    }

    @Test
    public void aTypedQueryShowsItsMatchesOrNoTrackFound() throws Exception {
        MainActivity activity = startApp();
        RecyclerView matches = search(activity, "piano");
        // The stand-in's data holds four tracks of the genre Piano, and nothing else matches.
        assertEquals(4, matches.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            View row = row(matches, i);
            assertEquals("Piano", ((TextView) row.findViewById(R.id.tv_username)).getText().toString());
        }

        // The row menu's add-to-playlist item opens a chooser. Picking the create entry opens the
        // name dialog, and OK stores a new playlist that holds the chosen track.
        SearchFragment results = (SearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        results.onMenuItemSelected(menuItem(activity, R.menu.menu_popup, R.id.action_add_playlist), 0);
        chooseItem(activity.getString(R.string.dialog_playlist_title_create));
        AlertDialog create = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.edtPlaylistName)).setText("Keys");
        create.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Piano", PlaylistManager.getInstance(activity).findPlaylistByName("Keys").getTracks().get(0).getGenre());

        // A query with no match shows the fixed no-track text in the error layout.
        search(activity, "no such tune");
        assertEquals("No track found.", ((TextView) activity.findViewById(R.id.txt_error)).getText().toString());

        // Pointing the API base URL property at a path the server does not serve makes the search
        // fail, and the HTTP status text is shown.
        System.setProperty("soundcloud.api.url", server.url() + "gone/");
        search(activity, "piano");
        assertEquals("http 404 not found", ((TextView) activity.findViewById(R.id.txt_error)).getText().toString());
    }

    @Test
    public void comingBackToTheResultsListsEachMatchOnce() throws Exception {
        // The controller lets the test pause and resume the activity around the player screen.
        ActivityController<MainActivity> controller = launchApp();
        MainActivity activity = controller.get();
        RecyclerView matches = search(activity, "piano");
        row(matches, 0).performClick();
        // After a trip to the player and back, the list must still hold four rows and not have
        // them twice.
        toThePlayerAndBack(controller);
        assertEquals(4, matches.getAdapter().getItemCount());
        RecyclerView again = toThePlaylistsAndBack(activity);
        assertEquals(4, again.getAdapter().getItemCount());
        row(again, 0).performClick();
        // Tapping a result queues all four matches, not just the tapped one.
        assertEquals(4, PlaybackQueue.playingTracks.size());
    }

    /** Types the query into MainActivity's search and waits for the search screen's answer. */
    private static RecyclerView search(final MainActivity activity, String query) throws Exception {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, true);
        // A one-element array lets the lambda hand the list back to the caller.
        final RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (!(shown instanceof SearchFragment) || shown.getView() == null) {
                return false;
            }
            list[0] = (RecyclerView) shown.getView().findViewById(R.id.lvPosts);
            // Done when the list has rows and no pending layout, or when the error layout is
            // visible.
            return list[0].getAdapter().getItemCount() > 0 && !list[0].isLayoutRequested()
                    || shown.getView().findViewById(R.id.layout_error).getVisibility() == View.VISIBLE;
        });
        return list[0];
    }
}
