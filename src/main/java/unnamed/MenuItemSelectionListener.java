/*
 * Callback receiving a selected menu item together with an integer position.
 */
package unnamed;

import android.view.MenuItem;

public interface MenuItemSelectionListener {
  void onMenuItemSelected(MenuItem item, int pos);
}
