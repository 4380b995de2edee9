/*
 * Gives ButterKnife a binder for PlaylistDetailActivity that builds a
 * PlaylistDetailActivityBinding over the target, finder and source.
 */
package com.valvalin.ost2018.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import unnamed.PlaylistDetailActivityBinding;

public final class PlaylistDetailActivity_ViewBinder implements ViewBinder<PlaylistDetailActivity> {
  @Override public Unbinder bind(Finder finder, PlaylistDetailActivity target, Object source) {
    return new PlaylistDetailActivityBinding<>(target, finder, source);
  }
}
