/*
 * Links ListHomeFragment to its view binding: bind delegates to bindFragment, which returns a new
 * ListHomeFragmentBinding built from the target, finder and source, and that binding is the
 * Unbinder returned.
 */
package com.valvalin.ost2018.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import unnamed.ListHomeFragmentBinding;

public final class ListHomeFragment_ViewBinder implements ViewBinder<ListHomeFragment> {
  @Override
  public Unbinder bind(Finder finder, ListHomeFragment target, Object source) {
    return bindFragment(finder, target, source);
  }

  public Unbinder bindFragment(Finder finder, final ListHomeFragment target, Object source) {
    return new ListHomeFragmentBinding<>(target, finder, source);
  }
}
