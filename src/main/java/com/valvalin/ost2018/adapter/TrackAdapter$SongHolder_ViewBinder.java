/*
 * Hands ButterKnife a binder for the track row holder: bind wraps the holder, finder and source
 * view in a new SongHolderBinding and returns it as the Unbinder.
 */
package com.valvalin.ost2018.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import unnamed.SongHolderBinding;

public final class TrackAdapter$SongHolder_ViewBinder
  implements ViewBinder<TrackAdapter.SongHolder>
{
  public Unbinder bind(Finder finder, TrackAdapter.SongHolder target, Object source)
  {
    return new SongHolderBinding<>(target, finder, source);
  }
}
