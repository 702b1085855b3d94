/*
 * Drives the tab strip of a user profile, where each tab is a ProfileMenu entry with a label and a
 * server-supplied count. Which tabs appear depends on isMine and
 * RuntimeEnvironment.ALARM_VIEW_ENABLE, and getItem and getItemCount agree so positions map onto a
 * contiguous run of the enum. The first bind of each menu calls ProfileMenu.checkCount, which
 * posts an asynchronous request. Its callback stores the count in the matching adapter field and
 * calls notifyItemChanged, and the rebind then shows the stored number. Game identifiers reach the
 * request only if setGameData is called before that first bind, since each menu is queried once.
 */
package com.sybenex.sdk.community.ui.board.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.sybenex.sdk.community.board.api.Nc2User;
import com.sybenex.sdk.community.board.api.RuntimeEnvironment;
import com.sybenex.sdk.community.board.api.ne.Api;
import com.sybenex.sdk.community.board.api.ne.Nc2NeApi;
import com.sybenex.sdk.community.board.ne.Ne;
import com.sybenex.sdk.community.board.ne.api.NeNetworkCallBack;
import com.sybenex.sdk.community.board.ne.api.NeNetworkResponse;
import com.sybenex.sdk.community.ui.CommunityUI;
import com.sybenex.sdk.community.ui.R;

import java.util.EnumSet;

public class ProfileMenuAdapter extends TabStripAdapter {

    /**
     * Declaration order matters. getItem and getItemCount drop ALARM from the front and
     * MY_SCRAPPED from the end by index, so reordering the constants changes which tabs appear.
     */
    public enum ProfileMenu {
        ALARM(R.string.nc2_alarm_title),
        MY_ARTICLE(R.string.nc2_profile_articles),
        MY_COMMENTED(R.string.nc2_profile_commented_articles),
        MY_SCRAPPED(R.string.nc2_profile_scrapped_articles);

        /**
         * A string resource id, passed straight to setText.
         */
        int label;

        ProfileMenu(int label) {
            this.label = label;
        }

        /**
         * Builds one count request per menu. ALARM is filtered by the search service alias.
         * MY_ARTICLE and MY_COMMENTED use the own-profile endpoints when isMine; for another user
         * they also send the game user, character and server ids, but only when gameAccountId is
         * non-empty. MY_SCRAPPED sends only the service alias.
         */
        void checkCount(String targetUserId, boolean isMine, final ProfileMenuAdapter adapter, final int pos,
                        String gameAccountId, String characterId, int serverId) {
            Nc2NeApi.Builder builder = null;
            switch (this) {
                case ALARM:
                    builder = new Nc2NeApi.Builder(Api.AlarmCount);
                    builder.addParams("filter", RuntimeEnvironment.SEARCH_SERVICE_ALIAS);
                    break;
                case MY_ARTICLE:
                    if (isMine) {
                        builder = new Nc2NeApi.Builder(Api.UserMyArticleCount);

                        builder.addParams("service_alias", CommunityUI.serviceAlias());
                        builder.addParams("user_id", targetUserId);
                    } else {
                        builder = new Nc2NeApi.Builder(Api.UserArticleCount);
                        if (!TextUtils.isEmpty(gameAccountId)) {
                            builder.addParams("game_user_uid", gameAccountId);
                            builder.addParams("game_character_id", characterId);
                            builder.addParams("game_server_id", serverId);
                            builder.addParams("service_alias", CommunityUI.serviceAlias());
                            builder.addParams("user_id", targetUserId);
                        } else {
                            builder.addParams("service_alias", CommunityUI.serviceAlias());
                            builder.addParams("user_id", targetUserId);
                        }
                    }
                    break;
                case MY_COMMENTED:
                    if (isMine) {
                        builder = new Nc2NeApi.Builder(Api.UserMyCommentedArticleCount);
                        builder.addParams("service_alias", CommunityUI.serviceAlias());
                        builder.addParams("user_id", targetUserId);
                    } else {
                        builder = new Nc2NeApi.Builder(Api.UserCommentedArticleCount);
                        if (!TextUtils.isEmpty(gameAccountId)) {
                            builder.addParams("game_user_uid", gameAccountId);
                            builder.addParams("game_character_id", characterId);
                            builder.addParams("game_server_id", serverId);
                            builder.addParams("service_alias", CommunityUI.serviceAlias());
                            builder.addParams("user_id", targetUserId);
                        } else {
                            builder.addParams("service_alias", CommunityUI.serviceAlias());
                            builder.addParams("user_id", targetUserId);
                        }
                    }
                    break;
                case MY_SCRAPPED:
                    builder = new Nc2NeApi.Builder(Api.UserMyScrapCount);
                    builder.addParams("service_alias", CommunityUI.serviceAlias());
                    break;
                default:
                    break;
            }
            // Only a successful response is acted on. A failed request leaves the stored count
            // unchanged, and because the menu is already in checkedMenus it is not asked again for
            // the life of this adapter.
            builder.setCallBack(new NeNetworkCallBack() {
                @Override
                public void onResult(NeNetworkResponse response) {
                    if (response.isSuccess()) {
                        switch (ProfileMenu.this) {
                            case ALARM:
                                // The alarm result arrives as a boxed Integer; the other three
                                // arrive as ArticleCount, whose totalCount is kept.
                                adapter.alarmCount = (Integer) response.getResult();
                                break;
                            case MY_ARTICLE:
                                Nc2User.ArticleCount articleCount = (Nc2User.ArticleCount) response.getResult();
                                adapter.myArticleCount = articleCount.totalCount;
                                break;
                            case MY_COMMENTED:
                                Nc2User.ArticleCount commentedArticleCount = (Nc2User.ArticleCount) response.getResult();
                                adapter.myCommentedArticleCount = commentedArticleCount.totalCount;
                                break;
                            case MY_SCRAPPED:
                                Nc2User.ArticleCount scrappedCount = (Nc2User.ArticleCount) response.getResult();
                                adapter.myScrappedCount = scrappedCount.totalCount;
                                break;
                        }
                        // pos is the position captured when the request was sent. Rebinding it
                        // reads the field just written.
                        adapter.notifyItemChanged(pos);
                    }
                }
            });
            // Runs asynchronously, so checkCount returns before any count is known.
            Ne.Companion.postWorkAsync(builder.toWork());
        }
    }

    private String userId;

    private boolean isMine;

    private String gameAccountId;
    private String characterId;
    private int serverId;

    /**
     * The counts start at 0, so non-alarm tabs show "0" until their response arrives.
     */
    private int myArticleCount;
    private int myCommentedArticleCount;
    private int myScrappedCount;
    private int alarmCount;
    /**
     * Never changed in this class; getSelectedPosition always reports the first tab.
     */
    private int selectedPosition = 0;
    /**
     * Records which menus have already sent a count request, so each menu is requested once per
     * adapter.
     */
    private final EnumSet<ProfileMenu> checkedMenus = EnumSet.noneOf(ProfileMenu.class);

    public ProfileMenuAdapter(boolean isMine, String userId, IMenuSelectable iMenuSelectable) {
        super(iMenuSelectable);
        this.isMine = isMine;
        this.userId = userId;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @NonNull
    @Override
    public TabStripViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TabStripViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.board_view_pager_strip_menu_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TabStripViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        ProfileMenu profileMenu = getItem(position);
        holder.boardViewPagerStripMenuLabel.setText(profileMenu.label);

        int count = 0;

        // Picks the cached count matching the tab. Its value depends on whether the server has
        // answered yet, not on the holder.
        switch (profileMenu) {
            case ALARM:
                count = alarmCount;
                break;
            case MY_ARTICLE:
                count = myArticleCount;
                break;
            case MY_COMMENTED:
                count = myCommentedArticleCount;
                break;
            case MY_SCRAPPED:
                count = myScrappedCount;
                break;
        }

        holder.onBind(position, getItemCount());

        // The alarm tab shows only a badge, and only when the count is positive. For example,
        // alarmCount 3 shows "3" in the badge, and 0 hides both count views. Other tabs always
        // show the plain count, including 0.
        if (profileMenu == ProfileMenu.ALARM){
            if (count > 0) {
                holder.boardViewPagerStripMenuCount.setVisibility(View.GONE);
                holder.boardViewPagerStripMenuAlarmCount.setVisibility(View.VISIBLE);
                holder.boardViewPagerStripMenuAlarmCount.setText(String.valueOf(count));
            }else{
                holder.boardViewPagerStripMenuCount.setVisibility( View.GONE);
                holder.boardViewPagerStripMenuAlarmCount.setVisibility(View.GONE);
            }
        }else{
            holder.boardViewPagerStripMenuAlarmCount.setVisibility(View.GONE);
            holder.boardViewPagerStripMenuCount.setVisibility(View.VISIBLE);
            holder.boardViewPagerStripMenuCount.setText(String.valueOf(count));
        }

        //최초 로딩 시 한번만 해당 메뉴의 count 얻어오기
        if (!checkedMenus.contains(profileMenu)) {
            // The checked state is kept per menu in the adapter, so each tab asks once no matter
            // which holder shows it.
            checkedMenus.add(profileMenu);
            holder.isMenuCountChecked = true;
            //server API
            profileMenu.checkCount(userId, isMine, this, position,
                    gameAccountId, characterId, serverId);
        }
    }

    private ProfileMenu getItem(int pos) {
        // without the alarm menu the positions start at MY_ARTICLE
        if(!isMine || !RuntimeEnvironment.ALARM_VIEW_ENABLE){
            // For example, with the alarm hidden, position 0 maps to values()[1], which is
            // MY_ARTICLE.
            return ProfileMenu.values() [pos+1];
        }
        return ProfileMenu.values() [pos];
    }

    @Override
    public int getItemCount() {
        // values().length is 4. An own profile without alarms gives 3 tabs, and another user's
        // profile gives 2 (MY_ARTICLE and MY_COMMENTED).
        int length = ProfileMenu.values().length;
        if(isMine){
            if(!RuntimeEnvironment.ALARM_VIEW_ENABLE){
                length--;
            }
        }else{
            // other users show neither the alarm nor the scrap menu
            length -= 2;
        }
        return length;
    }

    //set alarm count
    public void setAlarmCount(int count){
        // Only stores the value without notifying, so the tab shows it on its next bind.
        alarmCount = count;
    }

    //get alarm count
    public int getAlarmCount(){
        return alarmCount;
    }

    //set my game data
    public void setGameData(String gameAccountId, String characterId, int serverId) {
        // Read by checkCount when a tab is first bound, so later changes do not affect counts
        // already requested.
        this.gameAccountId = gameAccountId;
        this.characterId = characterId;
        this.serverId = serverId;
    }
}
