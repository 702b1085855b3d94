/*
 * Base for home row cells: the constructor inflates the subclass's layout() into a detached view
 * for the given parent, applies the theme, and keeps the data.
 */
package com.sybenex.sdk.community.ui.board.ui.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sybenex.sdk.community.ui.iu.theme.IUTheme;

public abstract class BHomeTypes {
    View view;
    BHome bHome;

    public BHomeTypes(ViewGroup parent, BHome bHome) {
        this.bHome = bHome;
        view = LayoutInflater.from(parent.getContext()).inflate(layout(), parent, false);
        IUTheme.apply(view);
    }

    abstract int layout();
}
