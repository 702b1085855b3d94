/*
 * Holds an optional callback that the editor adapter calls, when set, after binding each brick's
 * view.
 */
package com.sybenex.arc;

import android.view.View;

import com.sybenex.arc.brick.Brick;

public class ARCEditorConfiguration {

    private OnPostBindView onPostBindView;

    OnPostBindView getOnPostBindView() {
        return onPostBindView;
    }

    /**
     * Returns this so setter calls can chain; passing null makes the adapter skip the callback.
     */
    public ARCEditorConfiguration setOnPostBindView(OnPostBindView onPostBindView) {
        this.onPostBindView = onPostBindView;
        return this;
    }

    public interface OnPostBindView {
        void onPostBindView(int position, View view, Brick brick);
    }

}
