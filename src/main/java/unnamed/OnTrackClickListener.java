package unnamed;

import android.view.View;

/**
 * Receives a tap on a track row with the row's adapter position.
 */
public interface OnTrackClickListener {
    void onItemClick(View view, int position);
}
