/*
 * Hands ButterKnife a binder for the playlist row holder: bind wraps the holder, finder and source
 * view in a new PlaylistViewHolderBinding and returns it as the Unbinder.
 */
package com.valvalin.ost2018.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import unnamed.PlaylistViewHolderBinding;

public final class MyPlaylistAdapter$MyViewHolder_ViewBinder
  implements ViewBinder<MyPlaylistAdapter.MyViewHolder>
{
  public Unbinder bind(Finder finder, MyPlaylistAdapter.MyViewHolder target, Object source)
  {
    return new PlaylistViewHolderBinding<>(target, finder, source);
  }
}
