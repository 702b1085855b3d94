/*
 * Frame layout holding one single-line text field, prefilled with a sample URI, that runs whatever
 * is typed through IUri.execute when Enter is pressed. Each of the three constructors ends in
 * init, which sets the view id, builds and adds the field and attaches the key listener.
 */
package com.sybenex.sdk.community.ui.iu.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.iu.uri.IUri;
import com.sybenex.sdk.community.ui.iu.utils.IUDeviceUtil;

public class IUDebugConsole extends FrameLayout {
    /**
     * The only child; it is created in init, which every constructor calls right after the
     * superclass constructor.
     */
    EditText inputUri;
    public IUDebugConsole(@NonNull Context context) {
        super(context);
        init();
    }

    public IUDebugConsole(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IUDebugConsole(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected void init() {
        // The id comes from a fixed resource, so every instance carries the same id.
        setId(R.id.iu_d_console);
        inputUri = new EditText(getContext());
        inputUri.setTextColor(Color.RED);
        inputUri.setSingleLine();
        inputUri.setText("nc2://calendar");
        // GO sets the keyboard action label; NO_EXTRACT_UI keeps the field inline instead of
        // opening a full-screen editor in landscape.
        inputUri.setImeOptions(EditorInfo.IME_ACTION_GO | EditorInfo.IME_FLAG_NO_EXTRACT_UI );
        addView(inputUri);

        inputUri.setOnKeyListener(new OnKeyListener() {
            @Override public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Reacts only to the key-down half of Enter, so one press runs the URI once and
                // not again on key-up.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_ENTER
                        ) {
                    // The keyboard is hidden first, and the text is read at the moment Enter is
                    // pressed, so all edits made up to the press are used.
                    IUDeviceUtil.hideSoftKeyboard(inputUri);
                    IUri.execute(inputUri.getText().toString());
                    // Returning true consumes Enter; other keys return false and reach the field
                    // as usual.
                    return true;
                }
                return false;
            }
        });
    }
}
