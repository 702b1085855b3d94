/*
 * Shows a community user's profile page: a header with name, server and group line, and profile
 * image; a horizontal tab menu; and a ViewPager2 whose pages are child views created on first use
 * (alarms, written, commented and scrapped articles). onStart reads the profile identity from the
 * Uri, or rebuilds it from the session for the My and Alarm hosts, binds views and listeners,
 * subscribes to SimpleEvent and then calls onRefreshUI. onRefreshUI reloads each header part,
 * rebuilds the menu and pager adapters, and jumps to any requested tab. Menu taps move the pager
 * through onSelectedMenu, and the pager's page callback highlights the matching menu item, so both
 * stay on the same index. Which page sits at which index depends on isMine() and
 * RuntimeEnvironment.ALARM_VIEW_ENABLE, and every index mapping below must agree with
 * ProfilePagerAdapter.getItem.
 */
package com.sybenex.sdk.community.ui.board.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.sybenex.sdk.community.board.api.BSession;
import com.sybenex.sdk.community.board.api.BaseApi;
import com.sybenex.sdk.community.board.api.Nc2ApiCallback;
import com.sybenex.sdk.community.board.api.Nc2ApiResponse;
import com.sybenex.sdk.community.board.api.Nc2CommonGameData;
import com.sybenex.sdk.community.board.api.Nc2ProfileImage;
import com.sybenex.sdk.community.board.api.Nc2User;
import com.sybenex.sdk.community.board.api.RuntimeEnvironment;
import com.sybenex.sdk.community.board.api.ne.Api;
import com.sybenex.sdk.community.board.api.ne.Nc2NeApi;
import com.sybenex.sdk.community.board.event.Event;
import com.sybenex.sdk.community.board.event.SimpleEvent;
import com.sybenex.sdk.community.board.event.SimpleEventSubscriber;
import com.sybenex.sdk.community.board.ne.Ne;
import com.sybenex.sdk.community.board.ne.api.NeNetworkCallBack;
import com.sybenex.sdk.community.board.ne.api.NeNetworkResponse;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.common.profile.ProfileUriBuilder;
import com.sybenex.sdk.community.ui.board.ui.adapter.IMenuSelectable;
import com.sybenex.sdk.community.ui.board.ui.adapter.ProfileMenuAdapter;
import com.sybenex.sdk.community.ui.board.ui.image.BImagePickerView;
import com.sybenex.sdk.community.ui.board.ui.image.BImageViewerView;
import com.sybenex.sdk.community.ui.iu.common.IUThemeDialog;
import com.sybenex.sdk.community.ui.iu.theme.IUTheme;
import com.sybenex.sdk.community.ui.iu.uri.IUri;
import com.sybenex.sdk.community.ui.iu.utils.IUUtil;
import com.sybenex.sdk.community.utils.RFinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BProfileView extends BContentsView implements IMenuSelectable, SimpleEventSubscriber {
    /**
     * Tabs a profile Uri can ask to open first, read from the tab parameter.
     */
    public enum ProfileTab {
        Article("a"),
        Bookmark("b"),
        Comment("c");

        String abbreviation;

        ProfileTab(String abbreviation) {
            this.abbreviation = abbreviation;
        }

        /**
         * Matches the argument as a case-insensitive prefix of the constant name in declaration
         * order, so "c", "com" and "COMMENT" all give Comment, and "b" gives Bookmark. Null, empty
         * or unmatched input gives null, which means no initial tab.
         */
        public static ProfileTab get(String tab) {
            if (TextUtils.isEmpty(tab)) {
                return null;
            } else {
                for (ProfileTab value : values()) {
                    if (value.toString().toLowerCase().startsWith(tab.toLowerCase())) {
                        return value;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Pager pages live in the outer view rather than the adapter, so the same instances are reused
     * when profileContentsLoad builds a new adapter on each refresh.
     */
    BAlarmView alarmView;
    BProfileArticlesView myArticleView;
    BProfileArticlesView myCommentedArticleView;
    BProfileArticlesView myScrappedArticleView;

    /**
     * Identity of the profile shown; isMine compares userId with the session's user id.
     */
    String userId;
    String userName;

    /**
     * Game character details, filled only when the Uri carries a non-empty gameAccountId;
     * otherwise they keep their defaults.
     */
    String gameAccountId;
    String serverName;
    String characterId;
    String characterName;
    String groupName;
    String groupId;
    int serverId;
    int level;

    TextView boardProfileGame;
    TextView boardProfileName;
    ImageButton boardProfileImageEdit;
    ImageView boardProfileImage;
    RecyclerView boardProfileMenu;
    ViewPager2 boardProfileContents;
    TextView boardProfileThemeSetting;

    private ProfileMenuAdapter profileMenuAdapter;
    private ProfilePagerAdapter profilePagerAdapter;
    private ViewPager2.OnPageChangeCallback pageChangeCallback;

    /**
     * Initial tab asked for by the Uri, or null when absent or unmatched; kept so every refresh
     * returns to it.
     */
    private ProfileTab tab;

    public BProfileView(BCommunityView communityView, Uri uri) {
        super(communityView, uri);
    }

    @Override
    public String getTitle() {
        // Game profiles are titled with the character name, other profiles with the user name.
        if (isGameAccount()) {
            return String.format(getActivity().getString(R.string.nc2_profile_title), characterName);
        } else {
            return String.format(getActivity().getString(R.string.nc2_profile_title), userName);
        }
    }

    @Override
    public int layout() {
        return R.layout.board_profile;
    }

    @Override
    protected void onStart(Uri uri) {
        super.onStart(uri);

        // The tab is read from the incoming Uri before any conversion, because convertUri builds a
        // new Uri from the session and copies the tab from this field.
        tab = ProfileTab.get(IUri.getParam(uri, IUri.Param.tab));

        // My and Alarm hosts mean the signed-in user's own profile, so the identity parameters
        // come from the session instead of the incoming Uri.
        if (IUri.getHost(uri) == IUri.Host.My || IUri.getHost(uri) == IUri.Host.Alarm) {
            uri = convertUri();
        }

        userId = IUri.getParam(uri, IUri.Param.userId);
        userName = IUri.getParam(uri, IUri.Param.userName);

        gameAccountId = IUri.getParam(uri, IUri.Param.gameAccountId);

        if (isGameAccount()) {
            characterId = IUri.getParam(uri, IUri.Param.characterId);
            characterName = IUri.getParam(uri, IUri.Param.characterName);

            groupId = IUri.getParam(uri, IUri.Param.groupId);
            groupName = IUri.getParam(uri, IUri.Param.groupName);

            serverName = IUri.getParam(uri, IUri.Param.serverName);
            serverId = IUri.getParamInteger(uri, IUri.Param.serverId);

            level = IUri.getParamInteger(uri, IUri.Param.level);
        }

        boardProfileGame = findViewById(R.id.boardProfileGame);
        boardProfileName = findViewById(R.id.boardProfileName);
        boardProfileImageEdit = findViewById(R.id.boardProfileImageEdit);
        boardProfileImage = findViewById(R.id.boardProfileImage);
        boardProfileMenu = findViewById(R.id.boardProfileMenu);
        boardProfileContents = findViewById(R.id.boardProfileContents);
        boardProfileThemeSetting = findViewById(R.id.boardProfileThemeSetting);

        // The limit is one per page in each layout: 4 for one's own profile with alarms, 3 for
        // one's own profile without them, and 2 for other users. This keeps every page attached
        // while swiping.
        boardProfileContents.setOffscreenPageLimit(isMine() ? (RuntimeEnvironment.ALARM_VIEW_ENABLE ? 4 : 3) : 2);

        // Long press opens the viewer in single mode on the same URL profileImageLoad shows. The
        // shared viewer instance must be given its URLs and position before open is called.
        boardProfileImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                List<String> imageUrls = new ArrayList<>();
                imageUrls.add(isGameAccount() ? Nc2User.gameProfileImageUrl(gameAccountId, serverId, characterId)
                        : Nc2User.profileImageUrl(userId));

                BImageViewerView.CommunityImageViewerInstance.getInstance().setImageUrls(imageUrls);
                BImageViewerView.CommunityImageViewerInstance.getInstance().setPosition(0);
                BImageViewerView.CommunityImageViewerInstance.getInstance().setSingleMode(true);
                BImageViewerView.open(BProfileView.this.getContext());
                return true;
            }
        });
        // Tapping the image or the edit button opens the same dialog, and only when
        // isEditableProfileImage allows it.
        boardProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (BProfileView.this.isEditableProfileImage()) {
                    BProfileView.this.showEditProfileImageAlert();
                }
            }
        });
        boardProfileImageEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (BProfileView.this.isEditableProfileImage()) {
                    BProfileView.this.showEditProfileImageAlert();
                }
            }
        });

        // Theme settings are offered only on one's own profile.
        if (isMine()) {
            boardProfileThemeSetting.setVisibility(View.VISIBLE);
            boardProfileThemeSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IUri.execute("nc2://setting/theme");
                }
            });
        }

        // Subscription is dropped again in onStopped; onSubscribed handles profile refresh, alarm
        // check and theme change events.
        SimpleEvent.get().add(this);

        onRefreshUI();
    }

    @Override
    protected void onRefreshUI() {
        super.onRefreshUI();

        // The menu loads before the pager, so on the first refresh profileMenuLoad finds no pager
        // adapter and skips its highlight step. On later refreshes it highlights using the
        // previous adapter, just before profileContentsLoad replaces it.
        profileNameLoad();
        profileGameDataLoad();
        profileImageLoad();
        profileMenuLoad();
        profileContentsLoad();

        // Maps the requested tab to a page index for the current layout. For example, Comment on
        // one's own profile with alarms gives 2, and gives 1 otherwise. Bookmark on another user's
        // profile falls back to page 0, the article list.
        if (tab != null) {
            int position = 0;
            switch (tab) {
                case Article: {
                    position = isMine() && RuntimeEnvironment.ALARM_VIEW_ENABLE ? 1 : 0;
                }
                break;

                case Comment: {
                    position = isMine() && RuntimeEnvironment.ALARM_VIEW_ENABLE ? 2 : 1;
                }
                break;

                case Bookmark: {
                    position = isMine() ? (RuntimeEnvironment.ALARM_VIEW_ENABLE ? 3 : 2) : 0;
                }
                break;
            }

            boardProfileContents.setCurrentItem(position);
        }
    }

    @Override
    protected void onStopped() {
        super.onStopped();
        SimpleEvent.get().remove(this);
    }

    /**
     * Builds the signed-in user's profile Uri from BSession. Game fields are added only when the
     * session has game data. Group name and server name are added only when non-empty, and level
     * only when positive, so missing values stay out of the Uri.
     */
    private Uri convertUri() {
        ProfileUriBuilder builder = new ProfileUriBuilder(BSession.get().getUserId(), BSession.get().getUserName());

        if (BSession.hasGameData()) {
            builder.setGameAccountId(BSession.get().getGameInfo().getGameAccountId());
            builder.setServerId(BSession.get().getGameInfo().getServerId());
            builder.setCharacterId(BSession.get().getGameInfo().getCharacterId());
            builder.setCharacterName(BSession.get().getGameInfo().getCharacterName());
            builder.setGroupId(BSession.get().getGameInfo().getGroupId());

            if (!TextUtils.isEmpty(BSession.get().getGameInfo().getGroupName()))
                builder.setGroupName(BSession.get().getGameInfo().getGroupName());

            if (!TextUtils.isEmpty(BSession.get().getGameInfo().getServerName()))
                builder.setServerName(BSession.get().getGameInfo().getServerName());

            if (BSession.get().getGameInfo().getLevel() > 0) {
                builder.setLevel(BSession.get().getGameInfo().getLevel());
            }
        }

        builder.setTab(tab);
        // The rebuilt Uri is also stored in the uri field, besides being returned.
        uri = builder.build();

        return uri;
    }

    /**
     * Image editing needs the feature flag, a game account and one's own profile, all three.
     */
    private boolean isEditableProfileImage() {
        return RuntimeEnvironment.IS_ENABLE_CHANGE_PROFILE_IMAGE && isGameAccount() && isMine();
    }

    /**
     * A null or empty gameAccountId marks a plain user profile.
     */
    private boolean isGameAccount() {
        return !TextUtils.isEmpty(gameAccountId);
    }

    private boolean isMine() {
        return TextUtils.equals(BSession.get().getUserId(), userId);
    }

    /**
     * Menu positions and pager positions share one index, so the page index is used directly as
     * the menu selection. Pages that implement TabChild are told they became visible.
     */
    private void onSelectedMenuItem(int index) {
        profileMenuAdapter.setSelectedPosition(index);

        if (profilePagerAdapter.getItem(index) instanceof TabChild) {
            ((TabChild) profilePagerAdapter.getItem(index)).onSelectedTab();
        }
    }

    /**
     * A new adapter is made on every refresh. The previous page callback is unregistered first, so
     * only one callback stays registered and onSelectedMenuItem runs once per page change.
     */
    private void profileContentsLoad() {
        profilePagerAdapter = new ProfilePagerAdapter();
        boardProfileContents.setAdapter(profilePagerAdapter);
        if (pageChangeCallback != null) {
            boardProfileContents.unregisterOnPageChangeCallback(pageChangeCallback);
        }
        boardProfileContents.registerOnPageChangeCallback(pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                BProfileView.this.onSelectedMenuItem(i);
            }
        });
    }

    /**
     * Fills the server and group line. A missing server name is looked up in the SERVER cache map,
     * keyed by the boxed serverId. The text is reset with setText, and the group part is then
     * appended as " · name".
     */
    private void profileGameDataLoad() {
        if (isGameAccount()) {
            if (TextUtils.isEmpty(serverName) && BCache.hasCache(BCache.CacheType.SERVER)) {
                Nc2CommonGameData.Server server = (Nc2CommonGameData.Server) ((Map) BCache.CacheType.SERVER.cache).get(serverId);
                if (server != null) {
                    serverName = server.serverName;
                }
            }

            StringBuilder builder = new StringBuilder();

            if (!TextUtils.isEmpty(serverName)) {
                builder.append(serverName);
            }

            boardProfileGame.setText(builder.toString());
            boardProfileGame.setVisibility(View.VISIBLE);
        } else {
            boardProfileGame.setVisibility(View.GONE);
        }

        // With no group name in the Uri, the guild name is fetched only for one's own profile with
        // a known groupId. It is appended asynchronously and only if the request succeeds.
        if (TextUtils.isEmpty(groupName)) {
            if (!TextUtils.isEmpty(groupId) && isMine()) {
                if (TextUtils.isEmpty(groupName)) {
                    Nc2NeApi.Builder builder = new Nc2NeApi.Builder(Api.GameDataGuildByGuildId);

                    builder.addParams("game_code", RuntimeEnvironment.GAMEDATA_GAME_KEY);
                    builder.addParams("server_id", serverId);
                    builder.addParams("guild_id", groupId);
                    builder.setCallBack(new NeNetworkCallBack<Nc2CommonGameData.Guild>() {
                        @Override
                        public void onResult(NeNetworkResponse<Nc2CommonGameData.Guild> response) {
                            if (response.isSuccess()) {
                                boardProfileGame.append(" · ");
                                boardProfileGame.append(response.getResult().guildName);
                            }
                        }
                    });

                    Ne.Companion.get().postWorkAsync(builder.toWork());
                }
            }
        } else {
            boardProfileGame.append(" · ");
            boardProfileGame.append(groupName);
        }
    }

    /**
     * Uses the game character image for game accounts and the user image otherwise. The same URL
     * is used by the long-press viewer.
     */
    private void profileImageLoad() {
        String url = isGameAccount() ? Nc2User.gameProfileImageUrl(gameAccountId, serverId, characterId)
                : Nc2User.profileImageUrl(userId);

        boardProfileImageEdit.setVisibility(isEditableProfileImage() ? View.VISIBLE : View.GONE);

        // The placeholder drawable is looked up by name, built from the theme icon style prefix
        // and the My icon postfix, in the form ic_ncc_<prefix>_<postfix>.
        MainMenuIconStyle iconStyle = IUTheme.getIconStyle();
        loadImageCircle(url, true,
                RFinder.drawable(getActivity(),
                        String.format("ic_ncc_%s_%s", iconStyle.prefix, MainMenuIconType.My.postfix)), 0, boardProfileImage);
    }

    private void profileMenuLoad() {
        boardProfileMenu.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        // A new menu adapter is made on each call so it picks up the current theme. This view is
        // passed as the IMenuSelectable that receives onSelectedMenu.
        boardProfileMenu.setAdapter(profileMenuAdapter = new ProfileMenuAdapter(isMine(), userId, this));

        if (isGameAccount()) {
            profileMenuAdapter.setGameData(gameAccountId, characterId, serverId);
        }

        // Re-highlights the page currently shown. This is skipped until the pager adapter exists,
        // which happens on the first refresh.
        if (profilePagerAdapter != null && boardProfileContents != null) {
            onSelectedMenuItem(boardProfileContents.getCurrentItem());
        }
    }

    private void profileNameLoad() {
        if (isGameAccount()) {
            if (isMine() && level > 0) {
                // The level shown comes from the session's game info; the level field only decides
                // whether it is shown.
                boardProfileName.setText(String.format("Lv.%s %s", BSession.get().getGameInfo().level, characterName));
            } else {
                boardProfileName.setText(characterName);
            }
        } else {
            boardProfileName.setText(userName);
            boardProfileName.setTextColor(IUTheme.getThemeColor("textNpAccount"));
        }
    }

    private void showEditProfileImageAlert() {
        // Item 0 removes the current image, and item 1 opens the picker to choose a new one.
        IUThemeDialog.list(getActivity(), new String[]{getActivity().getString(R.string.nc2_remove_profile_image), getActivity().getString(R.string.nc2_change_profile_image)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case 0: {
                        Nc2ProfileImage.delete(new Nc2ApiCallback<BaseApi>() {
                            @Override
                            public void onResult(Nc2ApiResponse<BaseApi> response) {
                                // A 200 reply, or a reply whose text says the image was not found,
                                // counts as removed and sends ProfileRefresh. Any other text
                                // returns without a message. A reply with no text shows the
                                // failure toast and returns.
                                if (response.is200()) {
                                    IUUtil.showToast(BProfileView.this.getActivity(), R.string.nc2_profile_remove_done);
                                } else {
                                    if (response.result != null && !TextUtils.isEmpty(response.result.text)) {
                                        if (response.result.text.contains("Not Found Profile Image")) {
                                            IUUtil.showToast(BProfileView.this.getActivity(), R.string.nc2_profile_remove_already_done);
                                        } else {
                                            return;
                                        }
                                    } else {
                                        IUUtil.showToast(BProfileView.this.getActivity(), R.string.nc2_profile_remove_fail);
                                        return;
                                    }
                                }

                                // The ProfileRefresh event reaches onSubscribed, which reloads the
                                // profile image.
                                SimpleEvent.get().sendEvent(Event.EventBuilder.with(UIEvent.ProfileRefresh).build());
                            }
                        });
                    }
                    break;

                    case 1: {
                        BImagePickerView.open(BProfileView.this.getContext(), BImagePickerView.ImagePickerType.PROFILE_IMAGE);
                    }
                    break;
                }
            }
        });
    }

    @Override
    protected void toTheTop() {
        // Forwards scroll-to-top to the visible page when it implements TabChild.
        if (profilePagerAdapter.getItem(boardProfileContents.getCurrentItem()) instanceof TabChild) {
            ((TabChild) profilePagerAdapter.getItem(boardProfileContents.getCurrentItem())).toTheTop();
        }
    }

    @Override
    public void onSelectedMenu(int index) {
        ProfileMenuAdapter.ProfileMenu type = null;

        try {
            // When the alarm page exists, the menu index is used directly as a ProfileMenu
            // ordinal; otherwise it is shifted by one. For example, index 1 on another user's
            // profile selects values()[2]. An index past the end throws, is caught, and leaves
            // type null, so nothing happens.
            type = ProfileMenuAdapter.ProfileMenu.values()[isMine() && RuntimeEnvironment.ALARM_VIEW_ENABLE ? index : index + 1];
        } catch (Exception e) {
        }

        if (type != null) {
            switch (type) {
                case ALARM: {
                    boardProfileContents.setCurrentItem(0);
                }
                break;

                case MY_ARTICLE: {
                    boardProfileContents.setCurrentItem(isMine() && RuntimeEnvironment.ALARM_VIEW_ENABLE ? 1 : 0);
                }
                break;

                case MY_COMMENTED: {
                    boardProfileContents.setCurrentItem(isMine() && RuntimeEnvironment.ALARM_VIEW_ENABLE ? 2 : 1);
                }
                break;

                case MY_SCRAPPED: {
                    // Scrapped pages exist only on one's own profile, so only the alarm flag
                    // decides the index here.
                    boardProfileContents.setCurrentItem(RuntimeEnvironment.ALARM_VIEW_ENABLE ? 3 : 2);
                }
                break;
            }
        }
    }

    @Override
    public void onSubscribed(Event event) {
        if (event.is(UIEvent.ProfileRefresh)) {
            // The image signature cache entry is set to the current time before the image is
            // reloaded.
            BCache.CacheType.PROFILE_IMAGE_SIGNATURE.cache = System.currentTimeMillis();
            profileImageLoad();
        } else if (event.is(UIEvent.CheckedAlarm) && isMine()) {
            // A checked alarm lowers the count shown on menu item 0 by one and redraws only that
            // item.
            profileMenuAdapter.setAlarmCount(profileMenuAdapter.getAlarmCount() - 1);
            profileMenuAdapter.notifyItemChanged(0);
        } else if (event.is(UIEvent.ChangedTheme)) {
            // Rebuilding the menu adapter applies the new theme to the menu items.
            profileMenuLoad();
        }
    }

    /**
     * Pager adapter whose holders are empty containers. The real page view is moved into a
     * container on each bind.
     */
    class ProfilePagerAdapter extends RecyclerView.Adapter<ProfilePagerAdapter.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.board_view_pager_container, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.bind(getItem(position));
        }

        @Override
        public int getItemCount() {
            // Starts from the number of ProfileMenu entries. One's own profile drops one entry
            // when the alarm view is off, and other profiles drop two.
            int childCount = ProfileMenuAdapter.ProfileMenu.values().length;

            if (isMine()) {
                childCount = RuntimeEnvironment.ALARM_VIEW_ENABLE ? childCount : childCount - 1;
            } else {
                childCount = childCount - 2;
            }

            return childCount;
        }

        /**
         * The page views below are created on first use and kept in the outer fields, so later
         * binds reuse them.
         */
        private BAlarmView bAlarmView() {
            if (alarmView == null) {
                alarmView = new BAlarmView(parents());
            }

            return alarmView;
        }

        private BProfileArticlesView commentedArticles() {
            if (myCommentedArticleView == null) {
                // Child article views get this view's Uri plus a profileArticleType query
                // parameter that chooses which list they load.
                myCommentedArticleView = new BProfileArticlesView(parents(),
                        Uri.parse(BProfileView.this.getUri().toString() +
                                String.format("&%s=%s", IUri.Param.profileArticleType, BProfileArticlesView.UserArticleType.COMMENTED)));
            }
            return myCommentedArticleView;
        }

        private BProfileArticlesView myArticles() {
            if (myArticleView == null) {
                myArticleView = new BProfileArticlesView(parents(),
                        Uri.parse(BProfileView.this.getUri().toString() +
                                String.format("&%s=%s", IUri.Param.profileArticleType, BProfileArticlesView.UserArticleType.ALL)));
            }
            return myArticleView;
        }

        private BProfileArticlesView scrappedArticles() {
            if (myScrappedArticleView == null) {
                myScrappedArticleView = new BProfileArticlesView(parents(),
                        Uri.parse(BProfileView.this.getUri().toString() +
                                String.format("&%s=%s", IUri.Param.profileArticleType, BProfileArticlesView.UserArticleType.SCRAPPED)));
            }
            return myScrappedArticleView;
        }

        /**
         * Page order on one's own profile with alarms is alarms, articles, commented, scrapped;
         * without alarms it is articles, commented, scrapped. Other profiles use the first two
         * pages of that second order. Any other position gives null.
         */
        public View getItem(int position) {
            switch (position) {
                case 0: {
                    if (isMine() && RuntimeEnvironment.ALARM_VIEW_ENABLE) {
                        return bAlarmView();
                    } else {
                        return myArticles();
                    }
                }

                case 1: {
                    if (isMine() && RuntimeEnvironment.ALARM_VIEW_ENABLE) {
                        return myArticles();
                    } else {
                        return commentedArticles();
                    }
                }

                case 2: {
                    return RuntimeEnvironment.ALARM_VIEW_ENABLE ? commentedArticles() : scrappedArticles();
                }

                case 3: {
                    return scrappedArticles();
                }
            }

            return null;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private final ViewGroup container;

            public ViewHolder(View itemView) {
                super(itemView);
                container = itemView.findViewById(R.id.boardViewPagerContainer);
            }

            /**
             * A View can have only one parent, so the page is first detached from any earlier
             * container before being added here. Without this, a page reused by another holder or
             * a rebuilt adapter would make addView throw.
             */
            public void bind(View view) {
                container.removeAllViews();
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                container.addView(view);
            }
        }
    }
}
