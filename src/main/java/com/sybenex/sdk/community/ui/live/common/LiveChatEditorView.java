/*
 * Builds the chat input bar for a live broadcast inside a popup panel, where the user types text,
 * addresses a whisper to one user, or picks a sticker from an emoticon drawer. Each text change
 * runs through a TextWatcher that strips the whisper prefix and forwards the rest to the
 * presenter. The send button passes the selected sticker and the typed text to that same
 * presenter. Construction inflates the layout, pads it for the navigation bar and requests the
 * user's emoticon book, which starts one sticker request per sheet; the drawer's pager is built
 * only after every one of those requests has answered. showKeyboard opens the popup, and close
 * hides it, drops the sticker and notifies the presenter.
 */
package com.sybenex.sdk.community.ui.live.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.sybenex.sdk.community.board.api.BSession;
import com.sybenex.sdk.community.board.api.RuntimeEnvironment;
import com.sybenex.sdk.community.board.utils.DeviceUtils;
import com.sybenex.sdk.community.live.CommunityLiveError;
import com.sybenex.sdk.community.live.api.http.NemoHttpClient;
import com.sybenex.sdk.community.live.api.http.nemo.response.ResponseStickers;
import com.sybenex.sdk.community.live.api.http.nemo.response.ResponseUserBook;
import com.sybenex.sdk.community.live.api.http.nemo.response.model.Sheet;
import com.sybenex.sdk.community.live.api.http.nemo.response.model.Sticker;
import com.sybenex.sdk.community.live.api.http.nemo.response.model.UserSheets;
import com.sybenex.sdk.community.live.api.response.model.StreamRoomUserInfo;
import com.sybenex.sdk.community.live.api.socket.MediaApiManager;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.iu.IUWindowPanel;
import com.sybenex.sdk.community.ui.iu.common.Util;
import com.sybenex.sdk.community.ui.iu.utils.IUDeviceUtil;
import com.sybenex.sdk.community.ui.live.adapter.EmoticonBookAdapter;
import com.sybenex.sdk.community.ui.live.adapter.EmoticonGridAdapter;
import com.sybenex.sdk.community.ui.live.adapter.EmoticonPagerAdapter;
import com.sybenex.sdk.community.ui.live.broadcast.ChatContract;
import com.sybenex.sdk.community.ui.live.model.NemoEmoticonSheet;
import com.sybenex.sdk.community.ui.live.utils.AnimationUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class LiveChatEditorView extends RelativeLayout implements View.OnClickListener {
    private View rootView;
    private View emoticonView;
    private View selectedEmoticonView;
    private ImageView selectedEmoticonCloseImageView;
    private ImageView editorEmoticonImageView;
    private ImageView editorSendImageView;
    private CustomEditText chatCustomEditText;
    private ChatContract.Presenter presenter;
    /**
     * Whisper mode is on only while whisperId and whisperName are both non-null; whisperName holds
     * the "@"-prefixed name that leads the edit text.
     */
    private String whisperName;
    private String whisperId;
    private String whisperColor;
    private int yOffset;

    /**
     * Sticker shown in the preview area; sendMessage sends it, and close and closeAnimationItem
     * clear it.
     */
    private Sticker selectedSticker;
    private ViewPager2 emoticonViewPager;
    /**
     * Default sheets come first, then user sheets; an index here is also the pager page and the
     * book-strip item for that sheet.
     */
    private List<NemoEmoticonSheet> emoticonSheetsList;
    private EmoticonBookAdapter emoticonBookAdapter;
    /**
     * Counts sticker responses, failed ones included, so the pager is built once the count reaches
     * the sheet count.
     */
    private int emoticonPageResponseCount;

    public LiveChatEditorView(Context context, ChatContract.Presenter presenter) {
        super(context);
        this.presenter = presenter;
        init();
    }

    /**
     * A back press inside the edit text closes the whole editor, just like the close button.
     */
    private CustomEditText.OnBackPressListener onBackPressListener = new CustomEditText.OnBackPressListener() {
        @Override
        public void onBackPress() {
            close();
        }
    };

    /**
     * Send is enabled while a sticker preview is visible, or else when the text has a
     * non-whitespace character; for example "   " with no preview disables it.
     */
    private void checkSelectBtn(String text) {
        try {
            if (selectedEmoticonView.getVisibility() == View.VISIBLE) {
                editorSendImageView.setEnabled(true);
            } else {
                if (text != null && text.trim().length() > 0)
                    editorSendImageView.setEnabled(true);
                else
                    editorSendImageView.setEnabled(false);
            }
        } catch (Exception e) {

        }
    }

    private String checkWhisperText(String text) {
        if (whisperId != null && whisperName != null) {
            int selectionPosition = chatCustomEditText.getSelectionStart();
            if (!text.startsWith(whisperName)) {
                // Both fields are cleared before setText, so the nested afterTextChanged call that
                // setText triggers takes the else branch and does not recurse further. Re-setting
                // the plain string drops the colour span, and the saved cursor position is
                // restored.
                whisperId = whisperName = null;
                chatCustomEditText.setText(text);
                chatCustomEditText.setSelection(selectionPosition);
            } else {
                return text.replaceFirst(Pattern.quote(whisperName), "");
            }
        } else {
            // Also clears a half-set pair, so a lone id or name never survives.
            whisperId = whisperName = null;
        }

        return text;
    }

    /**
     * Forcing the soft input hidden comes first, then the popup, the sticker preview and the
     * drawer are closed, and only then is the presenter told.
     */
    public void close() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        selectedSticker = null;

        IUWindowPanel.closePopup(rootView);
        closeAnimationItem();
        closeEmoticonWindow();

        presenter.closeEditor();
    }

    /**
     * close and showKeyboard dereference this result directly, so the view must be built from an
     * Activity context.
     */
    protected Activity getActivity() {
        if (getContext() instanceof Activity) {
            return (Activity) getContext();
        } else {
            return null;
        }
    }

    protected void init() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.m2dia_editor, this, false);

        // On Android 10 and later, the navigation bar is padded out only when the panel decor
        // exceeds the root view by exactly its height. For example, a decor of 2400, a root of
        // 2274 and a bar of 126 give a bottom padding of 126 in portrait; in landscape the padding
        // goes on the right instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            int navigationBarHeight = DeviceUtils.getNavigationBarHeight(getContext());
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (IUWindowPanel.get().getPanelDecorView().getHeight() != IUWindowPanel.get().getRootView().getHeight()) {
                    if (IUWindowPanel.get().getPanelDecorView().getHeight() - IUWindowPanel.get().getRootView().getHeight() == navigationBarHeight) {
                        rootView.setPadding(0, 0, 0, navigationBarHeight);
                    }
                }

            } else {
                if (IUWindowPanel.get().getPanelDecorView().getWidth() != IUWindowPanel.get().getRootView().getWidth()) {
                    if (IUWindowPanel.get().getPanelDecorView().getWidth() - IUWindowPanel.get().getRootView().getWidth() == navigationBarHeight) {
                        rootView.setPadding(0, 0, navigationBarHeight, 0);
                    }
                }
            }
        }

        rootView.findViewById(R.id.editorCloseImageView).setOnClickListener(this);
        rootView.findViewById(R.id.selectedEmoticonCloseImageView).setOnClickListener(this);

        chatCustomEditText = rootView.findViewById(R.id.chatCustomEditText);

        editorEmoticonImageView = rootView.findViewById(R.id.editorEmoticonImageView);
        editorEmoticonImageView.setOnClickListener(this);
        editorEmoticonImageView.setSelected(true);

        editorSendImageView = rootView.findViewById(R.id.editorSendImageView);
        editorSendImageView.setOnClickListener(this);
        selectedEmoticonView = rootView.findViewById(R.id.selectedEmoticonView);
        // Sets the send button's starting state from whatever the edit text holds after inflation.
        try {
            String text = chatCustomEditText.getText().toString();
            checkSelectBtn(text);
        } catch (Exception e) {

        }
        chatCustomEditText.setOnClickListener(this);
        chatCustomEditText.setOnBackPressListener(onBackPressListener);
        chatCustomEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // An empty field skips the whisper check, so clearing all text does not end whisper
            // mode; the presenter still gets the current whisperName along with "".
            @Override
            public void afterTextChanged(Editable editable) {
                String text;
                if (editable.toString().length() <= 0) {
                    text = "";
                } else {
                    text = checkWhisperText(editable.toString());
                }
                checkSelectBtn(text);
                presenter.sendChatDataAfterTextChanged(whisperName, text);
            }
        });
        // Any focus change drops the sticker preview. Gaining focus puts the cursor at the end and
        // shows the keyboard, and losing it hides the keyboard.
        chatCustomEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                closeAnimationItem();
                if (hasFocus) {
                    chatCustomEditText.setSelection(chatCustomEditText.getText().length());
                    IUDeviceUtil.showSoftKeyboard(chatCustomEditText);
                } else {
                    IUDeviceUtil.hideSoftKeyboard(chatCustomEditText);
                }
            }
        });

        emoticonView = rootView.findViewById(R.id.liveChatEmoticon);

        // characterId stays null when there is no game info. A null result, or an exception here,
        // leaves the drawer without books or pages.
        try {
            String characterId = null;
            if (BSession.get().getGameInfo() != null)
                characterId = BSession.get().getGameInfo().getCharacterId();
            String gameKey = RuntimeEnvironment.GAMEDATA_GAME_KEY;
            NemoHttpClient.get().getUserBook(characterId, gameKey, "gif", new MediaApiManager.RequestCallback<ResponseUserBook>() {
                @Override
                public void onResponse(ResponseUserBook result, CommunityLiveError error) {
                    if (result != null) {
                        initEmoticonBook(result);
                    }
                }
            });
        } catch (Exception e) {

        }

        emoticonViewPager = emoticonView.findViewById(R.id.emoticons_pager);
        selectedEmoticonCloseImageView = rootView.findViewById(R.id.selectedEmoticonCloseImageView);
        yOffset = Util.getDeviceHeight(getContext()) - Util.dpToPx(195);
    }

    private void closeAnimationItem() {
        selectedEmoticonCloseImageView.setImageDrawable(null);
        isAnimationItem(false);
        selectedSticker = null;
    }

    /**
     * Sheets from both lists are flattened into one ordered list. With no sheets it returns before
     * creating the book adapter, so the pager never gets an adapter.
     */
    private void initEmoticonBook(ResponseUserBook emoticonBooks) {
        emoticonSheetsList = new ArrayList<>();

        for (Sheet sheet : emoticonBooks.defaultSheets) {
            NemoEmoticonSheet nemoEmoticonSheet = new NemoEmoticonSheet();
            nemoEmoticonSheet.setSheetId(sheet.id);
            nemoEmoticonSheet.setAttribute(sheet.attribute);
            emoticonSheetsList.add(nemoEmoticonSheet);
        }

        for (UserSheets userSheets : emoticonBooks.userSheets) {
            NemoEmoticonSheet nemoEmoticonSheet = new NemoEmoticonSheet();
            nemoEmoticonSheet.setSheetId(userSheets.sheet.id);
            nemoEmoticonSheet.setAttribute(userSheets.sheet.attribute);
            emoticonSheetsList.add(nemoEmoticonSheet);
        }

        int size = emoticonSheetsList.size();
        if(size <= 0)
            return;

        RecyclerView emoticonBookRecyclerView = emoticonView.findViewById(R.id.emoticon_book_recyclerview);
        emoticonBookRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // Tapping a book jumps the pager to that sheet's page and moves the highlight to it.
        emoticonBookAdapter = new EmoticonBookAdapter(emoticonSheetsList, new EmoticonBookAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                emoticonViewPager.setCurrentItem(position);
                emoticonBookAdapter.setSelectedItem(position);
                emoticonBookAdapter.notifyDataSetChanged();
            }
        });
        emoticonBookRecyclerView.setAdapter(emoticonBookAdapter);

        // Requests are issued for every sheet at once, and their answers may arrive in any order.
        for (int i = 0; i < size; i++) {
            initEmoticonPage(i);
        }
    }

    private void initEmoticonPage(int position) {
        try {
            // position is captured by the callback, so each answer fills its own sheet no matter
            // when it arrives.
            NemoHttpClient.get().getStickers(emoticonSheetsList.get(position).getSheetId(), "gif", new MediaApiManager.RequestCallback<ResponseStickers>() {
                @Override
                public void onResponse(ResponseStickers result, CommunityLiveError error) {
                    // A failed or empty response leaves that sheet without stickers, but it still
                    // counts below.
                    if (result != null && result._embedded != null) {
                        emoticonSheetsList.get(position).setStickers(result._embedded.stickers);
                    }
                    // The pager is built once every sheet's request has answered
                    if (++emoticonPageResponseCount == emoticonSheetsList.size()) {
                        initEmoticonSticker();
                    }
                }
            });
        } catch (Exception e) {

        }

    }

    private void initEmoticonSticker() {
        // A sticker tap previews that sticker's first gif or png media; gifs load through Glide's
        // asGif path, and other media types are skipped.
        emoticonViewPager.setAdapter(new EmoticonPagerAdapter(getContext(), emoticonSheetsList, new EmoticonGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Sticker sticker) {
                selectedSticker = sticker;
                RequestOptions options = RequestOptions.placeholderOf(R.drawable.ic_ncc_key_emoticon_default)
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
                for (Sticker.Media media : sticker.media) {
                    if (media.type.equals("gif")) {
                        isAnimationItem(true);
                        Glide.with(getContext()).asGif().load(Uri.parse(media.url)).apply(options).into(selectedEmoticonCloseImageView);
                        return;
                    } else if (media.type.equals("png")) {
                        isAnimationItem(true);
                        Glide.with(getContext()).load(media.url).apply(options).into(selectedEmoticonCloseImageView);
                        return;
                    }
                }
            }
        }));
        // Swiping pages keeps the book strip's highlight in step with the pager.
        emoticonViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                emoticonBookAdapter.setSelectedItem(position);
                emoticonBookAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        emoticonViewPager.setCurrentItem(0);
    }

    /**
     * Both close and send end by closing the editor, and send first returns early when the button
     * is disabled. The emoticon button's selected state means the drawer is closed, so tapping it
     * while selected opens the drawer. Tapping the edit text closes the drawer and brings the
     * keyboard back.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.editorCloseImageView || id == R.id.editorSendImageView) {
            if (id == R.id.editorSendImageView) {
                if (editorSendImageView.isEnabled() == false)
                    return;
                sendMessage(chatCustomEditText.getText().toString());
            }
            close();
        } else if (id == R.id.editorEmoticonImageView) {
            boolean isSelected = view.isSelected();
            if (isSelected) {
                showEmoticonWindow();
            } else {
                closeEmoticonWindow();
            }
            view.setSelected(!isSelected);
        } else if (id == R.id.selectedEmoticonCloseImageView) {
            closeAnimationItem();
        } else if (id == R.id.chatCustomEditText) {
            closeEmoticonWindow();
            IUDeviceUtil.showSoftKeyboard(chatCustomEditText);
        }
    }

    public boolean sendMessage(String message) {
        if (selectedSticker != null) {
            presenter.sendChatSticker(selectedSticker, whisperId);
        }

        if (message.length() > 0) {
            if (whisperId != null && whisperName != null) {
                message = message.replaceFirst(Pattern.quote(whisperName), "");
            }
            message = message.trim();
            if (message.length() <= 0)
                return false;
            presenter.sendChatMessage(message, whisperId);
            // Whisper state is reset only after a text message is sent. The setText("") that
            // follows re-enters afterTextChanged with an empty string.
            whisperId = whisperName = whisperColor = null;
            chatCustomEditText.setText("");
        }
        return true;
    }

    /**
     * A null user nulls whisperId, which ends whisper mode even though whisperName may still hold
     * an old value. A non-null user sets a fixed-colour "@"-name prefix.
     */
    public void setText(StreamRoomUserInfo streamRoomUserInfo, String text) {
        whisperId = streamRoomUserInfo == null ? null : streamRoomUserInfo.gameUserId;

        if (streamRoomUserInfo != null) {
            whisperId = streamRoomUserInfo.gameUserId;
            whisperName = "@" + streamRoomUserInfo.name;
            whisperColor = "#f961e9";
        }

        // The send state is checked against the raw argument, before any prefix is written.
        checkSelectBtn(text);
        if (whisperId == null || whisperName == null) {
            if (text != null) {
                chatCustomEditText.setText(text);
            }
        } else {
            // In whisper mode a non-null text is not applied. A null text writes the coloured
            // prefix plus a space, and because the span is exclusive, characters typed after it
            // are not coloured. This setText goes through the watcher, which strips the prefix
            // before notifying the presenter.
            if (text == null) {
                SpannableStringBuilder builder = new SpannableStringBuilder(whisperName + " ");
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor(whisperColor));
                builder.setSpan(foregroundColorSpan, 0, whisperName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                chatCustomEditText.setText(builder);
            }
        }
    }

    /**
     * The send state depends on the preview's visibility, so it is re-checked right after the
     * visibility changes.
     */
    private void isAnimationItem(boolean isAnimationItem) {
        selectedEmoticonView.setVisibility(isAnimationItem ? View.VISIBLE : View.GONE);

        try {
            String text = chatCustomEditText.getText().toString();
            text = checkWhisperText(text);
            checkSelectBtn(text);
        } catch (Exception e) {

        }
    }

    public void showEmoticonWindow() {
        IUDeviceUtil.hideSoftKeyboard(chatCustomEditText);
        // Clearing the selected state marks the drawer as open for the next tap in onClick.
        editorEmoticonImageView.setSelected(false);
        emoticonView.setVisibility(View.VISIBLE);
        AnimationUtil.slideUp(emoticonView);
    }

    /**
     * The slide-down animation runs even when the drawer is already hidden; the drawer becomes
     * GONE only when the animation ends, so it stays visible while sliding.
     */
    private void closeEmoticonWindow() {
        IUDeviceUtil.showSoftKeyboard(chatCustomEditText);
        editorEmoticonImageView.setSelected(true);

        Animation slide = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                emoticonView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        emoticonView.startAnimation(slide);
    }

    /**
     * The soft input is forced visible before the popup opens. The focus request then triggers the
     * focus listener, which moves the cursor to the end and shows the keyboard.
     */
    public void showKeyboard() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        IUWindowPanel.openPopup(rootView);

        chatCustomEditText.requestFocus();
    }

}
