/*
 * Shows a group's boards as swipeable pages with a matching horizontal menu, and fills a header
 * with the group name and server. onStart leaves the screen when session game data, the group id
 * or the board cache is missing. Otherwise it gathers the boards of types 10 and 11 from the board
 * cache and gives the same list to the pager and the menu, so that their positions match. Before
 * loading the header it checks whether the user may write on the notice board. getBoardAlias later
 * relies on that answer.
 */
package com.sybenex.sdk.community.ui.board.ui;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.sybenex.sdk.community.board.api.BSession;
import com.sybenex.sdk.community.board.api.Nc2ApiCallback;
import com.sybenex.sdk.community.board.api.Nc2ApiResponse;
import com.sybenex.sdk.community.board.api.Nc2Board;
import com.sybenex.sdk.community.board.api.Nc2CommonGameData;
import com.sybenex.sdk.community.board.api.RuntimeEnvironment;
import com.sybenex.sdk.community.board.api.ne.Api;
import com.sybenex.sdk.community.board.api.ne.Nc2NeApi;
import com.sybenex.sdk.community.board.ne.Ne;
import com.sybenex.sdk.community.board.ne.api.NeNetworkCallBack;
import com.sybenex.sdk.community.board.ne.api.NeNetworkResponse;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.ui.adapter.GroupMenuAdapter;
import com.sybenex.sdk.community.ui.board.ui.adapter.GroupPagerAdapter;
import com.sybenex.sdk.community.ui.board.ui.adapter.IMenuSelectable;
import com.sybenex.sdk.community.utils.CLog;
import com.sybenex.sdk.community.utils.RFinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class BGroupView extends BContentsView implements IMenuSelectable {
    private static final String TAG = BGroupView.class.getSimpleName();
    /**
     * Alias of the type 11 board, used for the write-permission request; it stays null when the
     * cache has no such board.
     */
    private String groupNoticeBoardAlias;
    protected ImageView boardGroupImage;
    protected TextView boardGroupName;
    protected TextView boardGroupServer;
    private List<Nc2Board> groupBoards;
    protected RecyclerView boardGroupMenu;
    protected ViewPager2 boardGroupContents;
    /**
     * Set from the notice board's write permission; getBoardAlias withholds that board's alias
     * while it is false.
     */
    private boolean isGroupMaster;

    public BGroupView(BCommunityView parents, Uri fromUri) {
        super(parents, fromUri);
    }

    @Override
    public int layout() {
        return R.layout.board_group;
    }

    @Override
    public String getTitle() {
        // The name in RuntimeEnvironment.GROUP_NAME is turned into a string resource id through
        // RFinder, and an empty name gives an empty title.
        String groupName = "";
        if (!TextUtils.isEmpty(RuntimeEnvironment.GROUP_NAME)) {
            groupName = getActivity().getString(RFinder.string(getActivity(), RuntimeEnvironment.GROUP_NAME));
        }
        return groupName;
    }

    @Override
    protected void onForeground() {
        super.onForeground();
        setNavigationTitle(getTitle());
    }


    @Override
    protected void onStart(Uri fromUri) {
        super.onStart(fromUri);

        // Without game data, a group id or the board cache the view cannot be built, so it goes
        // back right away.
        if (!BSession.hasGameData() || TextUtils.isEmpty(BSession.get().getGameInfo().groupId)
                || BCache.CacheType.BOARD.cache == null) {
            CLog.e(TAG, "BGroupView start error");
            parents().onBackKeyPressed();
            return;
        }

        boardGroupName = (TextView) findViewById(R.id.boardGroupName);
        boardGroupServer = (TextView) findViewById(R.id.boardGroupServer);
        boardGroupMenu = (RecyclerView) findViewById(R.id.boardGroupMenu);
        boardGroupContents = (ViewPager2) findViewById(R.id.boardGroupContents);
        boardGroupImage = (ImageView) findViewById(R.id.boardGroupImage);
        groupBoards = new ArrayList<>();

        // board types 10 and 11 are the group boards; 11 is the group notice board
        Map<?, Nc2Board> boards = (Map<?, Nc2Board>) BCache.CacheType.BOARD.cache;
        // Iteration follows the cache map's order, and if several type 11 boards exist, the last
        // one seen sets the notice alias.
        for (Nc2Board board : boards.values()) {
            if (board.boardType == 10
                    || board.boardType == 11) {
                if (board.boardType == 11)
                    groupNoticeBoardAlias = board.aliasName;
                groupBoards.add(board);
                // The list is sorted again after each addition, and the comparator ranks its first
                // argument ahead whenever that board has type 10, which puts the group boards
                // before the notice board.
                Collections.sort(groupBoards, new Comparator<Nc2Board>() {
                    @Override
                    public int compare(Nc2Board o1, Nc2Board o2) {
                        return o1.boardType == 10 ? -1 : 1;
                    }
                });
            }
        }


        // The pager and the menu share groupBoards, so a menu position and a page index name the
        // same board.
        boardGroupContents.setAdapter(new GroupPagerAdapter(groupBoards));
        boardGroupMenu.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        final GroupMenuAdapter adapter = new GroupMenuAdapter(groupBoards, this);
        boardGroupMenu.setAdapter(adapter);
        boardGroupContents.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                // Keeps the menu highlight in step with swiping and tells the newly shown page,
                // when it is a TabChild, that it was selected.
                adapter.setSelectedPosition(position);

                View view = currentPageView();
                if (view instanceof TabChild) {
                    ((TabChild) view).onSelectedTab();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });


        // The header is loaded only after the permission answer arrives, so isGroupMaster is set
        // first; without a notice board it loads at once.
        if (!TextUtils.isEmpty(groupNoticeBoardAlias)) {
            openOverlayProgress();
            Nc2Board.Permission.get(groupNoticeBoardAlias, new Nc2ApiCallback<Nc2Board.Permission>() {
                @Override
                public void onResult(Nc2ApiResponse<Nc2Board.Permission> response) {
                    closeOverlayProgress();
                    // A failed request leaves isGroupMaster false, and the header still loads.
                    if (response.isSuccess())
                        isGroupMaster = response.result.articleWritable;
                    loadGroupInfo();
                }
            });
        } else {
            loadGroupInfo();
        }
    }

    /**
     * Uses the group name already in the session when there is one, with the server name from the
     * cached server map; otherwise it asks the game-data service for the guild by game key, group
     * id and server id, and an unsuccessful reply leaves the screen through failToLoadGroup.
     */
    protected void loadGroupInfo() {
        try {
            if (!TextUtils.isEmpty(BSession.get().getGameInfo().groupName)) {
                boardGroupName.setText(BSession.get().getGameInfo().groupName);
                Map<Integer, Nc2CommonGameData.Server> servers = (Map<Integer, Nc2CommonGameData.Server>) BCache.CacheType.SERVER.cache;
                Nc2CommonGameData.Server server = servers.get(BSession.get().getGameInfo().serverId);
                boardGroupServer.setText(server.serverName);
            } else {
                Nc2NeApi.Builder groupDataRequester = new Nc2NeApi.Builder(Api.GameDataGuildByGuildId);
                groupDataRequester.addParams("game_code", RuntimeEnvironment.GAMEDATA_GAME_KEY);
                groupDataRequester.addParams("guild_id", BSession.get().getGameInfo().groupId);
                groupDataRequester.addParams("server_id", BSession.get().getGameInfo().serverId);
                groupDataRequester.setCallBack(new NeNetworkCallBack<Nc2CommonGameData.Guild>() {
                    @Override
                    public void onResult(NeNetworkResponse<Nc2CommonGameData.Guild> networkResponse) {
                        if (networkResponse.isSuccess()) {
                            try {
                                boardGroupName.setText(networkResponse.getResult().guildName);
                                Map<Integer, Nc2CommonGameData.Server> servers = (Map<Integer, Nc2CommonGameData.Server>) BCache.CacheType.SERVER.cache;
                                Nc2CommonGameData.Server server = servers.get(BSession.get().getGameInfo().serverId);
                                // The server name is left unset when the cached map has no entry
                                // for the session's server id.
                                if (server != null) {
                                    boardGroupServer.setText(server.serverName);
                                }
                            } catch (Exception e) {
                            }
                        } else {
                            failToLoadGroup();
                        }
                    }
                });
                Ne.Companion.postWorkAsync(groupDataRequester.toWork());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Subclasses may override this; by default it leaves the screen as a back key press would.
     */
    protected void failToLoadGroup() {
        parents().onBackKeyPressed();
    }

    @Override
    protected void toTheTop() {
        View view = currentPageView();
        if (view instanceof TabChild) {
            ((TabChild) view).toTheTop();
        }

    }

    /**
     * ViewPager2 keeps its pages in an inner RecyclerView that is its first child, so the current
     * page is found through that view's layout manager, and null comes back when the page is not
     * laid out.
     */
    private View currentPageView() {
        View child = boardGroupContents.getChildAt(0);
        if (!(child instanceof RecyclerView)) return null;
        RecyclerView.LayoutManager lm = ((RecyclerView) child).getLayoutManager();
        View page = lm == null ? null : lm.findViewByPosition(boardGroupContents.getCurrentItem());
        // Each page is a board_view_pager_container frame that holds the contents view.
        return page instanceof ViewGroup ? ((ViewGroup) page).getChildAt(0) : null;
    }

    @Override
    public void onSelectedMenu(int position) {
        boardGroupContents.setCurrentItem(position);
    }

    /**
     * Gives null for the notice board unless the user may write on it, and otherwise gives the
     * alias of the current page's board.
     */
    public String getBoardAlias() {
        if (groupBoards.get(boardGroupContents.getCurrentItem()).boardType
                == 11
                && !isGroupMaster)
            return null;

        return groupBoards.get(boardGroupContents.getCurrentItem()).aliasName;
    }

    /**
     * Returns defaultValue when the key is missing or mapped to null, so a stored null cannot be
     * told apart from an absent key.
     */
    public <T> T getResponseValue(Map<String, T> map, String attributeText, T defaultValue) {
        T value = map.get(attributeText);
        return value == null ? defaultValue : value;
    }
}
