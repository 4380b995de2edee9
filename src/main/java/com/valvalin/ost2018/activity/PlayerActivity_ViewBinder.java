/*
 * Gives ButterKnife a binder for PlayerActivity that builds a PlayerActivityBinding over the
 * target, finder and source.
 */
package com.valvalin.ost2018.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import unnamed.PlayerActivityBinding;

public final class PlayerActivity_ViewBinder implements ViewBinder<PlayerActivity> {
  @Override public Unbinder bind(Finder finder, PlayerActivity target, Object source) {
    return new PlayerActivityBinding<>(target, finder, source);
  }
}
