/*
 * Shows an alert dialog whose layout and view ids are looked up by resource name through the SDK
 * application context. setupUi fills the title, message, close and two action button fields, and
 * registers this object as the click listener of all three buttons. One onClick handler then works
 * out which button was pressed by comparing view identity. Until setupUi runs the view fields are
 * null, and the null-checked setters leave the view untouched.
 */
package com.sybenex.android.mop;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sybenex.android.mop.utils.ResourceUtils;

public class NcAlertDialog extends BaseNcDialog implements View.OnClickListener {

  private static final String TAG = NcAlertDialog.class.getSimpleName();

  static NcAlertDialog build(Context context) {
    return new NcAlertDialog(context);
  }

  private Button mNegativeButton;

  private Button mPositiveButton;

  private TextView mTvTitle;

  private TextView mTvMessage;

  private ImageButton mBtnClose;

  private DialogInterface.OnClickListener mNegativeButtonClickListener;

  private DialogInterface.OnClickListener mPositiveButtonClickListener;

  public NcAlertDialog(Context context) {
    super(context);
  }

  public NcAlertDialog(Context context, int theme) {
    super(context, theme);
  }

  public NcAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
    super(context, cancelable, cancelListener);
  }

  public Button getNegativeButton() {
    return mNegativeButton;
  }

  public Button getPositiveButton() {
    return mPositiveButton;
  }

  @Override
  public void onClick(View view) {
    // A negative or positive press calls its listener, if one is set, with the matching BUTTON_
    // constant and then falls through to dismiss. With a null listener the dialog still dismisses.
    if (view == mNegativeButton) {
      if (mNegativeButtonClickListener != null) {
        mNegativeButtonClickListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
      }
    } else if (view == mPositiveButton) {
      if (mPositiveButtonClickListener != null) {
        mPositiveButtonClickListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
      }
    } else if (view == mBtnClose) {
      cancel();
      return;
    } else {
      return;
    }
    dismiss();
  }

  public void setMessage(final Spanned message) {
    if (mTvMessage != null) {
      mTvMessage.setText(message);
    }
  }

  public void setMessage(final String message) {
    if (mTvMessage != null) {
      mTvMessage.setText(message);
    }
  }

  /**
   * Making the button visible here means setting it is what shows it. The listener is stored even
   * when the button field is null.
   */
  public void setNegativeButton(final CharSequence text, final DialogInterface.OnClickListener listener) {
    if (mNegativeButton != null) {
      mNegativeButton.setVisibility(View.VISIBLE);
      mNegativeButton.setText(text);
    }
    mNegativeButtonClickListener = listener;
  }

  public void setPositiveButton(final CharSequence text, final DialogInterface.OnClickListener listener) {
    mPositiveButton.setText(text);
    mPositiveButtonClickListener = listener;
  }

  /**
   * The title view is made visible only when a title is given.
   */
  public void setTitle(final String title) {
    if (mTvTitle != null) {
      mTvTitle.setVisibility(View.VISIBLE);
      mTvTitle.setText(title);
    }
  }

  @Override
  protected void setupUi() {

    // Inflated with no parent, then installed as the whole dialog content by setContentView at the
    // end.
    View view = LayoutInflater.from(NcPlatformSdk.getApplicationContext()).inflate(
        ResourceUtils.getLayoutResId(NcPlatformSdk.getApplicationContext(), "ncmop_view_alert_dialog"), null);
    mTvTitle = (TextView) view.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(),
        "dialog_title"));
    mTvMessage = (TextView) view.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(),
        "dialog_message"));
    mBtnClose = (ImageButton) view.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(),
        "btn_close"));
    mNegativeButton = (Button) view.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(),
        "btn_cancel"));
    mPositiveButton = (Button) view.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(),
        "btn_confirm"));
    // The same listener is shared by all three buttons, so onClick must tell them apart by
    // identity.
    mBtnClose.setOnClickListener(this);
    mNegativeButton.setOnClickListener(this);
    mPositiveButton.setOnClickListener(this);
    setContentView(view);
  }

}
