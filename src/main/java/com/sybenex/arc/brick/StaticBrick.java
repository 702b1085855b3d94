/*
 * Block that shows one ready-made View instead of inflating a layout. The holder wraps that same
 * stored view, and binding leaves it as it is. Its HTML is null, so it adds no content to the
 * exported text. Header and footer blocks differ only in their type id.
 */
package com.sybenex.arc.brick;

import android.view.View;
import android.view.ViewGroup;

import com.sybenex.arc.ARCEditorConfiguration;
import com.sybenex.arc.ARCEditorView;

import java.util.List;

public abstract class StaticBrick extends Brick {
    public View view;

    public StaticBrick(View view) {
        this.view = view;
    }

    @Override
    public String toHtml() {
        return null;
    }

    @Override
    public ARCEditorView.ARCEditorViewHolder onCreateViewHolder(ARCEditorConfiguration configuration, ViewGroup parent) {
        return new ARCEditorView.ARCEditorViewHolder(view) {
            @Override
            public void onInitializeView(ARCEditorConfiguration configuration, ViewGroup parent) {
            }

            @Override
            public void onBindView(ARCEditorView.ARCEditorAdapter adapter, int position, List<Brick> bricks) {
            }
        };
    }
}
