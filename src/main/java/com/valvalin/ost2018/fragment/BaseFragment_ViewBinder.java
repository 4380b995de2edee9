/*
 * Hands ButterKnife a binder for BaseFragment: bind wraps the fragment, finder and source view in
 * a new BaseFragmentBinding and returns it as the Unbinder.
 */
package com.valvalin.ost2018.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import unnamed.BaseFragmentBinding;

public final class BaseFragment_ViewBinder
  implements ViewBinder<BaseFragment>
{
  public Unbinder bind(Finder finder, BaseFragment target, Object source)
  {
    return new BaseFragmentBinding<>(target, finder, source);
  }
}
