/*
 * Base for editor blocks: layout() returning -1 makes a subclass use its default row layout, and
 * toString shows the block's HTML from toHtml().
 */
package com.sybenex.arc.brick;

import com.sybenex.arc.ARCEditorView;

public abstract class Brick implements IBrick {
    Brick() {
    }

    protected int layout() {
        return -1;
    }

    public void onPreBindView(ARCEditorView.ARCEditorViewHolder holder) {
    }

    public void onPostBindView(ARCEditorView.ARCEditorViewHolder holder) {
    }

    @Override
    public String toString() {
        return "Brick{" +
                "html='" + toHtml() + '\'' +
                '}';
    }
}
