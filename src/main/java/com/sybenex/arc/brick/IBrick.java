/*
 * Contract every editor block meets: a type id, a view holder for its row, and an HTML form of its
 * content.
 */
package com.sybenex.arc.brick;

import android.view.ViewGroup;

import com.sybenex.arc.ARCEditorConfiguration;
import com.sybenex.arc.ARCEditorView;

public interface IBrick {
    int getType();

    ARCEditorView.ARCEditorViewHolder onCreateViewHolder(ARCEditorConfiguration configuration, ViewGroup parent);

    String toHtml();
}
