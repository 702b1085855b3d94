package com.sybenex.sdk.community.ui.live.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class CustomEditText extends EditText {

	public CustomEditText(Context context) {
		super(context);
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private OnBackPressListener listener;


	public interface OnBackPressListener {
		void onBackPress();
	}

	public void setOnBackPressListener(OnBackPressListener listener) {
		this.listener = listener;
	}

	/**
	 * Sees the back key before the input method does. When a listener is set, the key is consumed
	 * and the listener fires once per press, on the up event.
	 */
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && listener != null) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				listener.onBackPress();
			}
			return true;
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
