/*
 * Shows a setup popup where a broadcaster types a room title, picks an open range (public or
 * group), toggles camera and mic, and then starts a live broadcast. Only one instance is kept, in
 * a static field: open closes any earlier instance, builds a new one, and onOpen creates the
 * presenter, shows rootView through IUWindowPanel and then wires the UI in initUI. The start
 * button sends the trimmed title and selected range key to the presenter. showPrepare, the
 * contract callback, opens BroadcasterView with the mic and camera toggle states and then closes
 * the popup. close removes the popup and clears the static field.
 */
package com.sybenex.sdk.community.ui.live.broadcastersetup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.annotations.SerializedName;
import com.sybenex.sdk.community.board.api.BSession;
import com.sybenex.sdk.community.board.api.RuntimeEnvironment;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.ui.adapter.BViewHolder;
import com.sybenex.sdk.community.ui.iu.IUWindowPanel;
import com.sybenex.sdk.community.ui.iu.theme.IUTheme;
import com.sybenex.sdk.community.ui.live.broadcaster.BroadcasterView;
import com.sybenex.sdk.community.utils.RFinder;

import java.util.ArrayList;
import java.util.List;

public class BroadcasterSetupView extends FrameLayout implements BroadcasterSetupContract.View {

    private View rootView;
    /**
     * The instance currently open, or null when none is; open sets it and close clears it, so
     * getInstance reflects whether the popup is showing.
     */
    private static BroadcasterSetupView broadcasterSetupView;

    private View closeButton;
    private Button startButton;
    private TextView countTextView;
    private EditText titleEditText;
    private RecyclerView openArrangeRecyclerView;
    private LiveTypeAdapter adapter;

    private View cameraView;
    private View cameraImageView;
    private CheckedTextView cameraTextView;
    private CheckedTextView cameraOnOffView;

    private View micView;
    private View micImageView;
    private CheckedTextView micTextView;
    private CheckedTextView micOnOffView;

    /**
     * Label of the group option, taken from the string resource that RFinder.string finds for
     * RuntimeEnvironment.GROUP_NAME, or empty when GROUP_NAME is empty.
     */
    private String guildText;

    private BroadcasterSetupContract.Presenter presenter;

    /**
     *  Selectable list of live room open ranges
     */
    private class LiveTypeAdapter extends RecyclerView.Adapter<LiveTypeViewHolder> {
        private List<LiveRoomType> items;
        /**
         * Index into items of the chosen range; initUI resets it to 0, so each opening starts on
         * the first entry.
         */
        private int selected = 0;

        public LiveTypeAdapter(List<LiveRoomType> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        /**
         * With the list built in init, index 0 gives "PUBLIC" and index 1 gives "GUILD".
         */
        public String getSelectedKey() {
            return items.get(selected).key;
        }

        @Override
        public void onBindViewHolder(LiveTypeViewHolder holder, int position) {
            holder.borderTop.setVisibility(View.VISIBLE);
            holder.borderBottom.setVisibility(View.VISIBLE);
            holder.checkedTextView.setText(items.get(position).name);
            // Side borders are chosen by position: row 1 shows both and row 2 hides its left one.
            // Rows past 2 keep whatever the inflated or recycled view already had.
            switch (position) {
                case 0:
                    holder.borderLeft.setVisibility(View.VISIBLE);
                    holder.borderRight.setVisibility(View.GONE);

                    holder.borderLeft.setVisibility(View.VISIBLE);
                    holder.borderRight.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    holder.borderLeft.setVisibility(View.VISIBLE);
                    holder.borderRight.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    holder.borderLeft.setVisibility(View.GONE);
                    holder.borderRight.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

            // The GUILD row is disabled when there is no game data or its group id is empty, and
            // every other row stays enabled. With game data and a non-empty group id, enabled
            // state is left as the view already had it.
            if(!BSession.hasGameData() || (BSession.hasGameData() && (TextUtils.isEmpty(BSession.get().getGameInfo().getGroupId())))) {
                holder.checkedTextView.setEnabled(!items.get(position).key.equalsIgnoreCase(LIVE_TYPE_GUILD));
            }

            // The selected flag drives the text and all four borders together, and the selected
            // row is also drawn bold.
            holder.checkedTextView.setSelected(position == selected);

            if (position == selected) {
                holder.checkedTextView.setTypeface(Typeface.DEFAULT_BOLD);
                holder.borderTop.setSelected(true);
                holder.borderLeft.setSelected(true);
                holder.borderBottom.setSelected(true);
                holder.borderRight.setSelected(true);
            } else {
                holder.checkedTextView.setTypeface(Typeface.DEFAULT);
                holder.borderTop.setSelected(false);
                holder.borderLeft.setSelected(false);
                holder.borderBottom.setSelected(false);
                holder.borderRight.setSelected(false);
            }

            // The listener is replaced on each bind and captures that row's position. A tap stores
            // it and rebinds every row, so the old choice loses its highlight. A disabled GUILD
            // row gets no click, so it can never be chosen by tap.
            holder.checkedTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selected = position;
                    notifyDataSetChanged();
                }
            });
        }

        @NonNull
        @Override
        public LiveTypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds item views to the parent itself.
            return new LiveTypeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.m2dia_broadcaster_open_range_item, parent, false));
        }

    }

    private class LiveTypeViewHolder extends BViewHolder {

        CheckedTextView checkedTextView;
        View borderTop;
        View borderBottom;
        View borderLeft;
        View borderRight;

        public LiveTypeViewHolder(View itemView) {
            super(itemView);
            borderTop = itemView.findViewById(R.id.borderTop);
            borderBottom = itemView.findViewById(R.id.borderBottom);
            borderLeft = itemView.findViewById(R.id.borderLeft);
            borderRight = itemView.findViewById(R.id.borderRight);
            checkedTextView = itemView.findViewById(R.id.checkedTextView);
        }
    }

    public BroadcasterSetupView(Context context) {
        super(context);
        // The context must be an Activity because of the cast below. SOFT_INPUT_ADJUST_NOTHING
        // keeps the window from resizing or panning when the keyboard opens for the title field.
        init(context);
        ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    private void init(Context context) {
        // Inflated without attaching to this FrameLayout; rootView is the view later handed to
        // IUWindowPanel.openPopup and closePopup.
        rootView = LayoutInflater.from(context).inflate(R.layout.m2dia_broadcaster_setup, this, false);

        countTextView = rootView.findViewById(R.id.countTextView);
        closeButton = rootView.findViewById(R.id.closeButton);
        startButton = rootView.findViewById(R.id.startButton);

        titleEditText = rootView.findViewById(R.id.titleEditText);

        List<LiveRoomType> list = new ArrayList<>();

        if(!TextUtils.isEmpty(RuntimeEnvironment.GROUP_NAME)) {
            guildText = context.getString(RFinder.string(context, RuntimeEnvironment.GROUP_NAME));
        }else{
            guildText = "";
        }

        list.add(new LiveRoomType(LIVE_TYPE_PUBLIC, context.getString(R.string.m2dia_livesetting_open_public)));
        list.add(new LiveRoomType(LIVE_TYPE_GUILD, guildText));

        openArrangeRecyclerView = rootView.findViewById(R.id.openArrangeRecyclerView);
        // The span count equals the number of options, so with two entries both sit side by side
        // in one row.
        openArrangeRecyclerView.setLayoutManager(new GridLayoutManager(context, list.size()));
        adapter = new LiveTypeAdapter(list);
        openArrangeRecyclerView.setAdapter(adapter);

        cameraView = rootView.findViewById(R.id.cameraView);
        cameraImageView = rootView.findViewById(R.id.cameraImageView);
        cameraTextView = rootView.findViewById(R.id.cameraTextView);
        cameraOnOffView = rootView.findViewById(R.id.cameraOnOffView);

        micView = rootView.findViewById(R.id.micView);
        micImageView = rootView.findViewById(R.id.micImageView);
        micTextView = rootView.findViewById(R.id.micTextView);
        micOnOffView = rootView.findViewById(R.id.micOnOffView);
    }

    /**
     * Instance constants; LiveTypeAdapter compares keys to LIVE_TYPE_GUILD ignoring case, and the
     * selected key is what goes to the presenter.
     */
    public final String LIVE_TYPE_PUBLIC = "PUBLIC";
    public final String LIVE_TYPE_GUILD = "GUILD";
    public final String LIVE_TYPE_PRIVATE = "PRIVATE";

    private void initUI() {
        IUTheme.apply(rootView);

        // rootView must hold focus so the key listener below receives the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is consumed on both press and release, but close runs only on release, so
                // one press closes the popup once.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        close();
                    }
                    return true;
                }
                return false;
            }
        });

        // Cleared before the watcher is added, so this reset does not run afterTextChanged.
        titleEditText.setText("");

        titleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable editable) {
                try{
                    String s = editable.toString();
                    // The start button needs a title with a non-space character, but the counter
                    // shows the untrimmed length: "  ab " enables the button and shows 5.
                    final int length = s.trim().length();
                    startButton.setEnabled(length > 0);
                    countTextView.setText(String.valueOf(s.length()));
                }catch (Exception e){

                }
            }
        });

        // Row 0 (PUBLIC) becomes the default choice each time the UI is initialised.
        adapter.selected = 0;

        cameraView.setSelected(false);
        cameraView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each click flips the state read from the view, and the image, label and On/Off
                // text all follow the new value.
                final boolean isOn = !v.isSelected();

                cameraView.setSelected(isOn);
                cameraImageView.setEnabled(isOn);
                cameraTextView.setSelected(isOn);
                cameraOnOffView.setSelected(isOn);
                cameraOnOffView.setText(isOn ? "On" : "Off");
            }
        });

        micView.setSelected(false);
        micView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean isOn = !v.isSelected();

                micView.setSelected(isOn);
                micImageView.setEnabled(isOn);
                micTextView.setSelected(isOn);
                micOnOffView.setSelected(isOn);
                micOnOffView.setText(isOn ? "On" : "Off");
            }
        });

        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final String title = titleEditText.getText().toString().trim();

                    // Only the trimmed title is sent, with the selected key such as "PUBLIC" or
                    // "GUILD" as the open type.
                    presenter.onPrepare(title, adapter.getSelectedKey());

                }catch (Exception e){

                }
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        // Both toggles were just set to unselected, so these simulated clicks switch them to On;
        // camera and mic therefore start enabled.
        cameraView.callOnClick();
        micView.callOnClick();
    }

    private void onOpen() {
        // A presenter is made only when none exists. Since open always builds a new instance, each
        // opening gets a fresh presenter.
        if(presenter == null) {
            presenter = new BroadcasterSetupPresenter(this);
        }
        IUWindowPanel.openPopup(rootView);

        // Runs after openPopup, and initUI's requestFocus is what lets the back-key listener work.
        initUI();
    }

    public static BroadcasterSetupView getInstance() {
        return broadcasterSetupView;
    }

    public static void open(Context context) {


        // Any popup already open is closed first, and the static field is cleared, before the new
        // instance replaces it.
        if(broadcasterSetupView != null) {
            onClose();
        }
        broadcasterSetupView = new BroadcasterSetupView(context);
        broadcasterSetupView.onOpen();
    }

    public static void onClose() {
        if(broadcasterSetupView != null) {
            broadcasterSetupView.close();
        }
    }

    private void close() {
        IUWindowPanel.closePopup(rootView);
        // Clearing the static field makes getInstance return null however the popup was closed:
        // close button, back key or a started broadcast.
        broadcasterSetupView = null;
    }


    @Override
    public void showPrepare(String title, String openType) {
        try {
            // Mic and camera flags come from the toggle views' selected state at this moment. The
            // setup popup closes only after BroadcasterView.onOpen and onStart return without
            // throwing.
            BroadcasterView.onOpen(broadcasterSetupView.getContext()).onStart(title, openType, micView.isSelected(), cameraView.isSelected());
            close();
        } catch (Exception e) {

        }
    }

    /**
     * One open-range option: key is the value passed to the presenter and name is the label shown
     * in the grid; the annotations give Gson the field names.
     */
    public class LiveRoomType {

        @SerializedName("key")
        public String key;
        @SerializedName("name")
        public String name;

        public LiveRoomType(String key, String name){
            this.key = key;
            this.name = name;
        }
    }

}
