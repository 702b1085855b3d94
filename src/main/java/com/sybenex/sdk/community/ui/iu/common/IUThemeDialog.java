/*
 * Builds, shows and returns themed modal dialogs: a message with up to two buttons, a text-entry
 * prompt, a tappable list, and two variants with an HTML message, one of them with a single-choice
 * reason list. Each factory inflates its own layout and hands it to showDialog, which creates,
 * styles and shows the Dialog and records it in the shared static field. Only after that does the
 * factory apply IUTheme and set text and listeners, so the dialog is already on screen while it is
 * filled in. Button and row handlers pass the dialog and a button or position code to the caller's
 * listener first and dismiss afterwards, so a listener can still read the dialog's views.
 */
package com.sybenex.sdk.community.ui.iu.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.sdk.community.board.api.RuntimeEnvironment;
import com.sybenex.sdk.community.live.api.response.model.ReportReason;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.ui.adapter.BViewHolder;
import com.sybenex.sdk.community.ui.iu.IUView;
import com.sybenex.sdk.community.ui.iu.theme.IUTheme;
import com.sybenex.sdk.community.ui.iu.utils.IUDeviceUtil;

import java.util.List;

public class IUThemeDialog {

    /**
     * Resolves the string resource and shows a single confirm button with no listener. The dialog
     * is cancelable, so a back press or a background tap closes it.
     */
    public static Dialog alert(Activity activity, int message) {
        return alert(activity, activity.getString(message), R.string.nc2_confirm, null);
    }

    /**
     * Resource-id form with one caller-chosen button. It passes 0 as negativeBtnText, which hides
     * the second button.
     */
    public static Dialog alert(Activity activity, int message, int positiveBtnText, DialogInterface.OnClickListener listener) {
        return alert(activity, activity.getString(message), positiveBtnText, listener, 0, null);
    }

    /**
     * Same as the CharSequence form with both buttons, after looking up message with getString.
     */
    public static Dialog alert(Activity activity, int message, int positiveBtnText, DialogInterface.OnClickListener listener, int negativeBtnText, DialogInterface.OnClickListener onCancelListener) {
        return alert(activity, activity.getString(message), positiveBtnText, listener, negativeBtnText, onCancelListener);
    }

    /**
     * One-button form; the 0 label id turns off the negative side.
     */
    public static Dialog alert(Activity activity, CharSequence message, int positiveBtnText, DialogInterface.OnClickListener listener) {
        return alert(activity, message, positiveBtnText, listener, 0, null);
    }

    /**
     * Two-button form that keeps the dialog cancelable.
     */
    public static Dialog alert(Activity activity, CharSequence message, int positiveBtnText, DialogInterface.OnClickListener listener, int negativeBtnText, DialogInterface.OnClickListener onCancelListener) {
        return alert(activity, message, positiveBtnText, listener, negativeBtnText, onCancelListener, true);
    }

    /**
     * Full alert builder that the other overloads funnel into. A label id of 0 or below hides that
     * button, e.g. positiveBtnText 0 with a real negativeBtnText leaves only the negative button.
     * When cancelable is false, the Dialog ignores back presses and the background gets no tap
     * handler, so only a button can close it.
     */
    public static Dialog alert(Activity activity, CharSequence message, int positiveBtnText, DialogInterface.OnClickListener listener, int negativeBtnText, DialogInterface.OnClickListener onCancelListener, boolean cancelable) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.board_dialog_alert, null);
        Dialog dialog = showDialog(activity, contentView, cancelable);
        IUTheme.apply(contentView);

        // Tapping the content view's own background cancels the dialog built here.
        if (cancelable) {
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
        }

        TextView messageView = (TextView)contentView.findViewById(R.id.nc2_dialog_message);
        Button buttonPositive = (Button)contentView.findViewById(R.id.nc2_dialog_positive);
        Button buttonNegative = (Button)contentView.findViewById(R.id.nc2_dialog_negative);

        final Dialog newDialog = dialog;
        if (positiveBtnText > 0) {
            buttonPositive.setText(positiveBtnText);
            buttonPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The caller receives the still-showing dialog and BUTTON_POSITIVE, and
                    // dismissal follows after it returns. A null listener just closes the dialog.
                    if(listener!=null) listener.onClick(newDialog, DialogInterface.BUTTON_POSITIVE);
                    newDialog.dismiss();
                }
            });
        } else {
            buttonPositive.setVisibility(View.GONE);
            // The divider sits between the two buttons, so it is hidden as soon as either one is
            // absent.
            contentView.findViewById(R.id.nc2_dialog_button_divider).setVisibility(View.GONE);
        }
        if (negativeBtnText > 0) {
            buttonNegative.setText(negativeBtnText);
            buttonNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A negative tap reports BUTTON_NEGATIVE to onCancelListener, which is a click
                    // listener despite its name. Back presses and background taps do not reach it.
                    if(onCancelListener!=null) onCancelListener.onClick(newDialog, DialogInterface.BUTTON_NEGATIVE);
                    newDialog.dismiss();
                }
            });
        } else {
            buttonNegative.setVisibility(View.GONE);
            contentView.findViewById(R.id.nc2_dialog_button_divider).setVisibility(View.GONE);
        }

        // An empty or null message leaves whatever text the layout already holds.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }

        // No-op. A Dialog keeps only one dismiss listener, so a caller who calls
        // setOnDismissListener on the returned dialog replaces this one.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });

        return dialog;
    }

    /**
     * Callback for edit: confirm receives the field and its text, cancel receives only the field.
     */
    public static interface OnConfirmEditedText {
        void onConfirmEditedText(EditText editText, String text);
        void onCancelEditedText(EditText editText);
    }

    /**
     * Shows an always-cancelable prompt with a title, a message and a text field; the negative
     * button is fixed to the cancel string and cannot be hidden. Unlike alert, this sets title,
     * message and positiveBtnText without checking for 0, so each must be a real resource id.
     */
    public static Dialog edit(Activity activity, int title, int message, int positiveBtnText, final OnConfirmEditedText listner) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.board_dialog_edit, null);
        final Dialog dialog = showDialog(activity, contentView, true);
        IUTheme.apply(contentView);

        TextView titleView = (TextView) contentView.findViewById(R.id.nc2_dialog_title);
        TextView messageView = (TextView) contentView.findViewById(R.id.nc2_dialog_message);
        final EditText editText = (EditText) contentView.findViewById(R.id.nc2_dialog_edit);
        Button buttonPositive = (Button) contentView.findViewById(R.id.nc2_dialog_positive);
        Button buttonNegative = (Button) contentView.findViewById(R.id.nc2_dialog_negative);

        // A tap on the background hides the soft keyboard instead of closing the dialog, so only
        // the buttons or back close it.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IUDeviceUtil.hideSoftKeyboard(editText);
            }
        });


        titleView.setText(title);
        messageView.setText(message);
        buttonPositive.setText(positiveBtnText);
        buttonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the current text as a String. The listener is skipped when getText returns
                // null, and the dialog closes either way.
                if(listner!=null && editText.getText() != null) listner.onConfirmEditedText(editText, editText.getText().toString());
                dialog.dismiss();

            }
        });

        buttonNegative.setText(R.string.nc2_cancel);
        buttonNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the negative button calls onCancelEditedText. A back press cancels through
                // the empty listener below without notifying listner.
                if(listner!=null && editText.getText() != null) listner.onCancelEditedText(editText);
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        return dialog;
    }

    /**
     * Holds the last dialog created by showDialog. Every factory overwrites it.
     */
    public static Dialog dialog;
    /**
     * Shows a cancelable list of items. Tapping a row reports its array index as the which
     * argument and closes the dialog; tapping outside the rows dismisses with no callback. An
     * empty array shows an empty list.
     */
    public static Dialog list(final Activity activity, final CharSequence[] items, final DialogInterface.OnClickListener onClickListener) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.board_dialog_list, null);
        // This local dialog shadows the static field; right after showDialog both refer to the
        // same instance.
        final Dialog dialog = showDialog(activity, contentView, true);

        IUTheme.apply(contentView);

        final RecyclerView recyclerView = (RecyclerView)contentView.findViewById(R.id.nc2_dialog_list);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter reads the items array directly, so getItemCount follows the array's length.
        recyclerView.setAdapter(new RecyclerView.Adapter<DialogViewHolder>() {
            @Override
            public DialogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new DialogViewHolder(LayoutInflater.from(activity).inflate(R.layout.board_dialog_list_item, parent, false));
            }

            @Override
            public int getItemCount() {
                return items.length;
            }

            @Override
            public void onBindViewHolder(DialogViewHolder holder, final int position) {
                holder.tv.setText(items[position]);
                // Every row hides its divider in this list.
                holder.divider.setVisibility(View.GONE);

                final Dialog newDialog = dialog;
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // position is the adapter position at bind time and reaches the caller as
                        // which, e.g. tapping the third label sends 2.
                        if(onClickListener!=null) onClickListener.onClick(newDialog, position);
                        newDialog.dismiss();
                    }
                });
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        return dialog;
    }

    /**
     * Caches the label and divider views of one list row so that binding does not search the view
     * tree each time.
     */
    private static class DialogViewHolder extends BViewHolder {
        TextView tv;
        View divider;

        public DialogViewHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.nc2_dialog_list_item_label);
            divider = itemView.findViewById(R.id.nc2_dialog_list_item_divider);
        }
    }

    /**
     * Alert variant with its own layout. It is always cancelable, its close button dismisses
     * without calling either listener, and message is parsed as HTML. A label id of 0 or less
     * hides that button and the shared divider, as in alert.
     */
    public static Dialog m2diaAlert(Activity activity, String message, int positiveBtnText, DialogInterface.OnClickListener listener, int negativeBtnText, DialogInterface.OnClickListener onCancelListener) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.m2dia_dialog_alert, null);
        Dialog dialog = showDialog(activity, contentView, true);
        IUTheme.apply(contentView);

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A background tap cancels, which fires the empty cancel listener but neither
                // button listener.
                dialog.cancel();
            }
        });

        TextView messageView = (TextView)contentView.findViewById(R.id.m2dia_dialog_message);
        contentView.findViewById(R.id.x_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button buttonPositive = (Button)contentView.findViewById(R.id.positive_button);
        Button buttonNegative = (Button)contentView.findViewById(R.id.negative_button);

        final Dialog newDialog = dialog;
        if (positiveBtnText > 0) {
            buttonPositive.setText(positiveBtnText);
            buttonPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null) listener.onClick(newDialog, DialogInterface.BUTTON_POSITIVE);
                    newDialog.dismiss();
                }
            });
        } else {
            buttonPositive.setVisibility(View.GONE);
            contentView.findViewById(R.id.m2dia_dialog_divider).setVisibility(View.GONE);
        }
        if (negativeBtnText > 0) {
            buttonNegative.setText(negativeBtnText);
            buttonNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(onCancelListener!=null) onCancelListener.onClick(newDialog, DialogInterface.BUTTON_NEGATIVE);
                    newDialog.dismiss();
                }
            });
        } else {
            buttonNegative.setVisibility(View.GONE);
            contentView.findViewById(R.id.m2dia_dialog_divider).setVisibility(View.GONE);
        }
        // Html.fromHtml with a flags argument exists from API 24, so older devices use the
        // one-argument form. Markup in message becomes styled spans, e.g. bold tags show as bold
        // text.
        messageView.setText( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(message));

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });

        return dialog;
    }

    /**
     * Shows a cancelable HTML-titled list of report reasons with single selection and an OK
     * button. OK passes the listener the selected index, or -1 when nothing is chosen. The dialog
     * closes only when a row is selected, so the caller can react to -1 while it stays open. The
     * close button and background taps close it without any callback.
     */
    public static Dialog m2diaListAlert(final Activity activity, final String message, List<ReportReason> items,
                                      final DialogInterface.OnClickListener onClickListener) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.m2dia_dialog_list, null);
        Dialog dialog = IUThemeDialog.showDialog(activity, contentView, true);

        IUTheme.apply(contentView);

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        final RecyclerView recyclerView = (RecyclerView)contentView.findViewById(R.id.m2dia_dialog_list);
        TextView messageView = (TextView)contentView.findViewById(R.id.m2dia_title_message);
        contentView.findViewById(R.id.x_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final Dialog newDialog = dialog;
        messageView.setText( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(message));

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        final CheckListAdapter adapter = new CheckListAdapter(items);
        recyclerView.setAdapter(adapter);

        contentView.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs first, even for -1, and the dismissal check then reads the
                // same selection.
                if(onClickListener!=null) onClickListener.onClick(newDialog, adapter.getSelectedPosition());
                if (adapter.getSelectedPosition() >= 0) {
                    newDialog.dismiss();
                }
            }
        });

        return dialog;
    }

    /**
     * Single-choice adapter over a ReportReason list. selectedPosition starts at -1 and changes
     * only when a row is tapped.
     */
    public static class CheckListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<ReportReason> items;
        /**
         * -1 means no row is chosen; any other value is an index into items.
         */
        private int selectedPosition = -1;

        public CheckListAdapter(List<ReportReason> items) {
            this.items = items;
        }

        public int getItemCount() {
            return items.size();
        }

        public int getSelectedPosition() {
            return this.selectedPosition;
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((CheckHolder)holder).bind(position);
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CheckHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.m2dia_checkbox_item, parent, false));
        }

        class CheckHolder extends BViewHolder {
            View checkboxView, listItemDivider;
            ImageView checkboxImageView;
            TextView checkboxTextView;

            CheckHolder(View itemView) {
                super(itemView);
                checkboxView = itemView.findViewById(R.id.checkboxView);
                checkboxImageView = itemView.findViewById(R.id.checkboxImageView);
                checkboxTextView = itemView.findViewById(R.id.checkboxTextView);
                listItemDivider = itemView.findViewById(R.id.listItemDivider);
            }

            /**
             * Takes the text from the reason's name, hides the divider only on the last row, and
             * shows the check image only on the selected row. With three reasons after tapping the
             * second, selectedPosition is 1, row 1 shows the check, and row 2 has no divider.
             */
            void bind(final int position) {
                if (position == getItemCount()-1) {
                    listItemDivider.setVisibility(View.GONE);
                } else {
                    listItemDivider.setVisibility(View.VISIBLE);
                }
                checkboxTextView.setText(items.get(position).name);
                checkboxView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // notifyDataSetChanged rebinds every visible row, which hides the check on
                        // the previously selected one. Each rebind runs bind again, so the
                        // position captured here stays current.
                        selectedPosition = position;
                        notifyDataSetChanged();
                    }
                });

                if (position == selectedPosition) {
                    checkboxImageView.setVisibility(View.VISIBLE);
                } else {
                    checkboxImageView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Creates the themed Dialog, stores it in the static dialog field, and shows it before
     * returning, so callers wire views onto a dialog that is already visible. The full-screen
     * style is chosen when RuntimeEnvironment reports full-screen mode.
     */
    protected static Dialog showDialog(Activity current, View contentView, boolean cancelable) {
        dialog = new Dialog(current, RuntimeEnvironment.isFullScreen() ? R.style.boardThemedDialogFullScreen : R.style.boardThemedDialog);
        // The system dim is turned off, and the window background is painted with
        // IUView.dimedColor() instead, so the dimming comes from this dialog's own window.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(IUView.dimedColor()));
        // With ADJUST_PAN, the window shifts to keep a focused field above the keyboard rather
        // than resizing the layout.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        dialog.setContentView(contentView);
        // setDefaultFocusHighlightEnabled exists from API 26; it stops the content view from
        // drawing the default focus highlight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            contentView.setDefaultFocusHighlightEnabled(false);
        // When false, back presses do not close the dialog.
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }
}
