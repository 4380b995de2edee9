/*
 * Links SearchFragment to its view binding: bind defers to bindFragment, which returns a new
 * SearchFragmentBinding made from the target, finder and source, and that binding is the Unbinder
 * returned.
 */
package com.valvalin.ost2018.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import unnamed.SearchFragmentBinding;

public final class SearchFragment_ViewBinder implements ViewBinder<SearchFragment> {
  @Override
  public Unbinder bind(Finder finder, SearchFragment target, Object source) {
    return bindFragment(finder, target, source);
  }

  public Unbinder bindFragment(Finder finder, final SearchFragment target, Object source) {
    return new SearchFragmentBinding<>(target, finder, source);
  }
}
