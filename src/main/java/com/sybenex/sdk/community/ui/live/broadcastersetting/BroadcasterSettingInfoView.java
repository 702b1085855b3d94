/*
 * Shows a settings page for renaming the broadcast. stack stores the room info, pushes the page
 * and fills the title field with the current name. Focusing the field moves the cursor to the end
 * and shows the keyboard. On the IME Done action, a non-blank trimmed title is written into the
 * stored room info and sent through the broadcaster's room presenter, then focus is cleared and
 * the keyboard hides.
 */
package com.sybenex.sdk.community.ui.live.broadcastersetting;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.sybenex.sdk.community.live.api.response.model.StreamRoomInfo;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.iu.utils.IUDeviceUtil;
import com.sybenex.sdk.community.ui.live.LView;
import com.sybenex.sdk.community.ui.live.broadcast.RoomContract;
import com.sybenex.sdk.community.ui.live.broadcaster.BroadcasterView;

public class BroadcasterSettingInfoView extends LView implements View.OnClickListener {

    private ViewGroup viewGroup;

    private RoomContract.Presenter presenter;

    private EditText titleEditText;
    private TextView shareUrlTextview;
    private StreamRoomInfo roomInfo;

    /**
     * The room presenter is read once here, so the broadcaster must already have one when this
     * page is built.
     */
    public BroadcasterSettingInfoView(BroadcasterView view, ViewGroup group) {
        super(group.getContext());
        presenter = view.getRoomPresenter();
        viewGroup = group;
    }

    @Override
    protected int layout() {
        return R.layout.m2dia_broadcaster_setting_info;
    }

    @Override
    protected void init() {
        findViewById(R.id.titleIcon).setOnClickListener(this);
        findViewById(R.id.settingBackView).setOnClickListener(this);
        ((TextView) findViewById(R.id.settingTopTitle)).setText(R.string.m2dia_setting_broadcast_info);

        titleEditText = findViewById(R.id.titleEditText);
        titleEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    titleEditText.setSelection(titleEditText.getText().length());
                    IUDeviceUtil.showSoftKeyboard(view);
                } else {
                    IUDeviceUtil.hideSoftKeyboard(view);
                }
            }
        });
        // Returning false leaves the Done action unconsumed, so the IME's default handling still
        // runs.
        titleEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        String title = titleEditText.getText().toString().trim();
                        // A blank entry, for example "   " trimmed to "", is not sent, and the
                        // field keeps what was typed.
                        if (title != null && title.length() > 0) {
                            // The name is written into the object passed to stack before the
                            // update, and the field is then set to the trimmed text.
                            roomInfo.name = title;
                            presenter.updateRoom(roomInfo);
                            titleEditText.setText(title);
                        }
                        // Clearing focus triggers the focus listener, which hides the keyboard.
                        titleEditText.clearFocus();
                    } catch (Exception ignored) {
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.settingBackView) {
            pop(viewGroup, this);
        } else if (id == R.id.titleIcon) {
            // Requesting focus triggers the focus listener, which shows the keyboard.
            titleEditText.requestFocus();
        }
    }

    /**
     * roomInfo must be stored before the field is filled, because the Done handler later writes
     * into it.
     */
    public void stack(StreamRoomInfo roomInfo) {
        this.roomInfo = roomInfo;
        stack(viewGroup, this);

        titleEditText.setText(roomInfo.name);
    }
}
