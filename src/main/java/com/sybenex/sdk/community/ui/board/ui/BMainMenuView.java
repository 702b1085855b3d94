/*
 * Shows a menu panel with rounded bottom corners: a version line above a six-column grid whose
 * items come from a remote bucket. init binds the views from the board_menu layout and creates the
 * adapter. open fetches the menu list and hands it to that adapter, and setOnMenuSelected forwards
 * the listener to it. Both of those therefore depend on init having run first.
 */
package com.sybenex.sdk.community.ui.board.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.sdk.community.CommunityCore;
import com.sybenex.sdk.community.board.CommunityBoard;
import com.sybenex.sdk.community.board.api.Nc2Buckets;
import com.sybenex.sdk.community.board.api.RuntimeEnvironment;
import com.sybenex.sdk.community.board.api.ne.Api;
import com.sybenex.sdk.community.board.api.ne.Nc2NeApi;
import com.sybenex.sdk.community.board.ne.Ne;
import com.sybenex.sdk.community.board.ne.api.NeNetworkCallBack;
import com.sybenex.sdk.community.board.ne.api.NeNetworkResponse;
import com.sybenex.sdk.community.live.CommunityLive;
import com.sybenex.sdk.community.ui.CommunityUI;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.ui.adapter.BoardMainMenuAdapter;
import com.sybenex.sdk.community.ui.iu.SdkBridge;

import java.util.List;
import java.util.Map;

public class BMainMenuView extends BView {

    /**
     * setOnMenuSelected passes this to BoardMainMenuAdapter, so the adapter decides when it fires.
     */
    public interface OnMenuSelected {
        void onMenuSelected(String action);
    }

    /**
     * 메뉴의 column 수량
     */
    public static final int MAIN_MENU_SPAN = 6;
    /**
     * Holds four space-separated slots for the core, UI, board and live versions. A missing board
     * or live SDK leaves its slot empty, so with only core and UI present the text ends in two
     * spaces.
     */
    public static final String VERSION_INFO = "%s %s %s %s";


    private RecyclerView boardMainRecyclerView;
    private TextView boardMainMenuVersion;
    private BoardMainMenuAdapter boardMainMenuAdapter;
    private OnMenuSelected onMenuSelected;


    public BMainMenuView(Context context) {
        super(context);
    }

    public BMainMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BMainMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int layout() {
        return R.layout.board_menu;
    }


    @Override
    protected void init() {
        // Stays empty if any version lookup throws, because the whole format call is abandoned, so
        // the label never shows a partial string.
        String versionInfo = "";
        try {
            versionInfo = String.format(VERSION_INFO,
                    CommunityCore.getDisplayVersion(),
                    CommunityUI.getDisplayVersion(),
                    SdkBridge.hasSdk("board") ? CommunityBoard.getDisplayVersion() : "",
                    SdkBridge.hasSdk("live") ? CommunityLive.getDisplayVersion() : "");
        } catch (Exception e) {
            // ignore
        }
        boardMainMenuVersion = findViewById(R.id.boardMainMenuVersion);
        boardMainMenuVersion.setText(versionInfo);

        boardMainRecyclerView = findViewById(R.id.boardMainMenuRecyclerView);
        boardMainRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), MAIN_MENU_SPAN));

        boardMainMenuAdapter = new BoardMainMenuAdapter();
        boardMainRecyclerView.setAdapter(boardMainMenuAdapter);

        roundCornerBottom();
    }

    public void open() {
        Nc2NeApi.Builder builder = new Nc2NeApi.Builder(Api.BucketCommon);
        builder.setCallBack(new NeNetworkCallBack<Map>() {
            @Override
            public void onResult(NeNetworkResponse<Map> response) {
                // Failed responses are dropped, so the grid keeps its previous items. The menu
                // entry is passed on unchecked as a raw List.
                if (response.isSuccess()) {
                    boardMainMenuAdapter.setMenu((List) response.getResult().get("menu"));
                }
            }
        });
        builder.addParams("url", RuntimeEnvironment.BUCKET_HOST_URL);
        // The key is Nc2Buckets.KEY filled with sdk_menu. The locale parameter is data. followed
        // by BUCKET_LOCALE, for example data.en when that value is en.
        builder.addParams("bucket_key", String.format(Nc2Buckets.KEY, "sdk_menu"));
        builder.addParams("bucket_locale", String.format("data.%s", RuntimeEnvironment.BUCKET_LOCALE));

        Ne.Companion.get().doWorkOutsideQueue(builder.toWork());
    }

    /**
     * The adapter is created in init, so calling this before init runs hits a null adapter.
     */
    public void setOnMenuSelected(OnMenuSelected onMenuSelected) {
        this.onMenuSelected = onMenuSelected;
        boardMainMenuAdapter.setOnMenuSelected(onMenuSelected);
    }
}
