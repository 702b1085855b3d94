/*
 * A ListView with nothing added: its three constructors pass straight to ListView's, so it can be
 * built from code or inflated from XML with or without a default style.
 */
package com.sybenex.android.mop.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of saved accounts in the simple-login dialog (layout ncmop_view_simple_login_select).
 */
public class SimpleLoginListView extends ListView {

    public SimpleLoginListView(Context context) {
        super(context);
    }

    public SimpleLoginListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleLoginListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
