/*
 * Makes a RelativeLayout act as Checkable by forwarding isChecked, setChecked and toggle to a
 * child view. The child's id comes from the android:checkable attribute in the layout XML, and the
 * child is looked up again on every call rather than kept.
 */
package com.sybenex.sdk.community.ui.board.ui.helpler;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * 상속받으면 setChecked setOnClickListner 등을 정상적으로 체크할 수 있음.
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

    final String NAMESPACE = "http://schemas.android.com/apk/res/android";
    final String ATTR = "checkable";
    int checkableId;
    Checkable checkable;

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Defaults to 0 when the attribute is absent; the child found must implement Checkable, or
        // the casts below throw ClassCastException.
        checkableId = attrs.getAttributeResourceValue(NAMESPACE, ATTR, 0);
    }

    @Override
    public boolean isChecked() {
        checkable = (Checkable) findViewById(checkableId);
        // When no child has that id, isChecked reports false and setChecked and toggle do nothing.
        if (checkable == null)
            return false;
        return checkable.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        checkable = (Checkable) findViewById(checkableId);
        if (checkable == null)
            return;
        checkable.setChecked(checked);
    }

    @Override
    public void toggle() {
        checkable = (Checkable) findViewById(checkableId);
        if (checkable == null)
            return;
        checkable.toggle();
    }

}
