/*
 * Concrete scroll listener for one fragment; the qualified super call supplies the enclosing
 * instance the inner base needs.
 */
package org.dorbezo.acmc.access;

public final class FragmentScrollListener extends AccessListFragment.ScrollHideListener {
    public final AccessListFragment fragment;

    public FragmentScrollListener(AccessListFragment fragment) {
        fragment.super();
        this.fragment = fragment;
    }
}
