/*
 * Fixed header block that shows a caller-supplied View and reports the header type id.
 */
package com.sybenex.arc.brick;

import android.view.View;

import com.sybenex.arc.R;

public class HeaderBrick extends StaticBrick {
    public HeaderBrick(View view) {
        super(view);
    }

    @Override
    public int getType() {
        return R.id.arc_brick_type_header;
    }
}
