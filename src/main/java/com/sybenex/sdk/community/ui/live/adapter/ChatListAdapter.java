/*
 * Shows live chat messages in a RecyclerView. addLast builds a styled SpannableStringBuilder for
 * each incoming LiveChatData, stores it on that data object, appends the object to the list,
 * refreshes the whole list and asks the listener to scroll to the bottom. Whisper lines get one
 * colour across the whole line plus a direction arrow. Other lines colour the sender name with the
 * user's theme colour and make it bold for the room owner. Binding shows a sticker image for type
 * NEMO and sets the prebuilt text after a 100 ms delay through one shared Handler.
 */
package com.sybenex.sdk.community.ui.live.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.sybenex.sdk.community.live.api.http.nemo.response.model.Sticker;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.live.model.LiveChatData;
import com.sybenex.sdk.community.utils.gson.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ChatMessageReceivedViewHolder> {

    private List<LiveChatData> liveChatDataList;
    private final OnItemClickListener listener;
    private int topMargin;
    /**
     * The no-argument Handler is tied to the Looper of the thread that builds the adapter, so the
     * delayed text updates run on that thread. One instance is shared by every view holder.
     */
    final Handler handler = new Handler();

    /**
     * Colour strings given to Color.parseColor for the whole whisper line: this one when the
     * current user sent the whisper, the next one when it was received.
     */
    private String whisperSendColor = "#fcbf00"; //TODO hard coded
    private String whisperReceiveColor = "#f961e9"; //TODO hard coded

    public interface OnItemClickListener {
        void onItemClick(LiveChatData chat);

        void onScrollBottom();
    }

    /**
     * A topMargin greater than zero adds that top margin to every inflated row; zero or less
     * clears the row background instead (see onCreateViewHolder).
     */
    public ChatListAdapter(int topMargin, OnItemClickListener listener) {
        this.topMargin = topMargin;
        this.liveChatDataList = new ArrayList<>();
        this.listener = listener;
    }

    /**
     * Builds a normal line as name, two spaces, content. For sender Ann and content hi the text is
     * "Ann  hi", and characters 0 to 3 get the theme colour. They are also made bold only when the
     * sender's gameUserId equals the room owner's. SPAN_EXCLUSIVE_EXCLUSIVE keeps the appended
     * content outside the name spans. The data is appended to the list without any notify call;
     * addLast does that. The theme colour must be parseable by Color.parseColor.
     */
    private void makeText(LiveChatData data) {
        String user = data.getGameUserInfo().characterName;
        boolean isStreamer = data.getRoomInfo().ownerUserInfo.gameUserId.equals(data.getGameUserInfo().gameUserId);
        SpannableStringBuilder ssb = new SpannableStringBuilder(user);
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor(data.getGameUserInfo().userThemeColor)), 0, user.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (isStreamer) {
            ssb.setSpan(
                    new StyleSpan(Typeface.BOLD), // Span to add
                    0, // Start of the span (inclusive)
                    user.length(), // End of the span (exclusive)
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // Do not extend the span when text add later
        }
        ssb.append("  " + data.getContent());
        data.setSpannableStringBuilder(ssb);
        liveChatDataList.add(data);
    }
    /**
     * Builds arrow, space, other party's name, two spaces, content, all under one colour span.
     * When isMine is true the name is the target user's, with "<<" and the send colour, so a
     * whisper to Bob reads "<< Bob  hi". Otherwise the name is the sender's, with ">>" and the
     * receive colour.
     */
    private void makeWhisperText(LiveChatData data) {
        String sendUser = "";
        String arrowSymbol = ">>";
        String messageColor = whisperReceiveColor;

        if (data.isMine()) {
            sendUser = data.targetGameUserInfo.characterName;
            arrowSymbol = "<<";
            messageColor = whisperSendColor;
        } else {
            sendUser = data.getGameUserInfo().characterName;
        }

        String message = arrowSymbol + " " + sendUser + "  " + data.getContent();
        SpannableStringBuilder ssb = new SpannableStringBuilder(message);
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor(messageColor)), 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        data.setSpannableStringBuilder(ssb);
        liveChatDataList.add(data);
    }

    /**
     * Entry point for new messages. A subType of WHISPER in any letter case gets whisper styling
     * and anything else gets normal styling; both append to the list. The list is then fully
     * refreshed and onScrollBottom is called, so a listener is required.
     */
    public void addLast(LiveChatData liveChatData) {
        if (liveChatData.getSubType().equalsIgnoreCase("WHISPER")) {
            makeWhisperText(liveChatData);
        } else {
            makeText(liveChatData);
        }
        notifyDataSetChanged();
        listener.onScrollBottom();
    }

    @Override
    public int getItemCount() {
        return liveChatDataList.size();
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the message object's hashCode, not from its position.
        return liveChatDataList.get(position).hashCode();
    }

    @Override
    public void onBindViewHolder(ChatListAdapter.ChatMessageReceivedViewHolder holder, int position) {
        LiveChatData data = liveChatDataList.get(position);
        // A null entry returns early, so the recycled holder keeps showing what it last displayed.
        if (data == null) {
            return;
        }
        holder.bind(data);
    }

    @Override
    public ChatListAdapter.ChatMessageReceivedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.m2dia_chat_item, parent, false);

        // A positive margin replaces the row's layout params with new WRAP_CONTENT LinearLayout
        // params carrying that top margin. Otherwise the inflated params stay as they are and only
        // the background is removed.
        if (topMargin > 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, topMargin, 0, 0);
            view.setLayoutParams(params);
        } else {
            view.setBackground(null);
        }

        return new ChatListAdapter.ChatMessageReceivedViewHolder(view);
    }

    class ChatMessageReceivedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView chatItemTextView;
        private ImageView selectedStickerImageView;
        private LiveChatData chat;

        ChatMessageReceivedViewHolder(View itemView) {
            super(itemView);
            chatItemTextView = itemView.findViewById(R.id.chatItemTextView);
            selectedStickerImageView = itemView.findViewById(R.id.selectedStickerImageView);
            // The sticker, the text and, after bind, the whole row all forward clicks to onClick.
            selectedStickerImageView.setOnClickListener(this);
            chatItemTextView.setOnClickListener(this);
        }

        void bind(LiveChatData chat) {
            // The message is stored first because both the delayed text update and onClick read
            // this field.
            this.chat = chat;
            try {
                // For NEMO the optional payload is turned into a string and parsed by Gson as a
                // Sticker. The loop shows the first media entry typed gif, as an animated GIF, or
                // png, whichever comes first; other types are skipped. Messages of other types
                // hide the sticker view.
                if (chat.getType().equalsIgnoreCase("NEMO")) {
                    selectedStickerImageView.setVisibility(View.VISIBLE);
                    Sticker emoticon = GsonUtils.get().gson().fromJson(chat.getOptional().toString(), Sticker.class);
                    RequestOptions requestOptions = RequestOptions.placeholderOf(R.drawable.ic_ncc_key_emoticon_default)
                            .diskCacheStrategy(DiskCacheStrategy.ALL);

                    for (Sticker.Media media : emoticon.media) {
                        if (media.type.equals("gif")) {
                            Glide.with(selectedStickerImageView.getContext())
                                    .asGif()
                                    .load(media.url)
                                    .apply(requestOptions)
                                    .into(selectedStickerImageView);
                            break;
                        } else if (media.type.equals("png")) {
                            Glide.with(selectedStickerImageView.getContext())
                                    .load(media.url)
                                    .apply(requestOptions)
                                    .into(selectedStickerImageView);
                            break;
                        }
                    }
                } else {
                    selectedStickerImageView.setVisibility(View.GONE);
                }

                // Show whatever chat is bound to this holder when the delay ends
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The runnable reads the holder's field when it runs. If the holder is
                        // rebound within 100 ms, every runnable still pending writes the newer
                        // message's text.
                        if (chatItemTextView != null && ChatMessageReceivedViewHolder.this.chat != null) {
                            chatItemTextView.setText(ChatMessageReceivedViewHolder.this.chat.getSpannableStringBuilder(), TextView.BufferType.SPANNABLE);
                        }
                    }
                }, 100);

                itemView.setOnClickListener(this);
            } catch (Exception e) {
            }
        }

        @Override
        public void onClick(View v) {
            // Reports the most recently bound message, or null if bind has not yet stored one.
            listener.onItemClick(chat);
        }
    }

}
