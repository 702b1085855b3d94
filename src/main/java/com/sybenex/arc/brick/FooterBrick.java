/*
 * Fixed footer block that shows a caller-supplied View and reports the footer type id.
 */
package com.sybenex.arc.brick;

import android.view.View;

import com.sybenex.arc.R;

public class FooterBrick extends StaticBrick {
    public FooterBrick(View view) {
        super(view);
    }

    @Override
    public int getType() {
        return R.id.arc_brick_type_footer;
    }
}
