package com.sybenex.sdk.community.ui.board.ui.home;

import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.sybenex.sdk.community.board.api.BSession;
import com.sybenex.sdk.community.board.api.Nc2ApiCallback;
import com.sybenex.sdk.community.board.api.Nc2ApiResponse;
import com.sybenex.sdk.community.board.api.Nc2Calendar;
import com.sybenex.sdk.community.board.api.Nc2CommonGameData;
import com.sybenex.sdk.community.board.api.Nc2Event;
import com.sybenex.sdk.community.board.api.Nc2User;
import com.sybenex.sdk.community.board.api.RuntimeEnvironment;
import com.sybenex.sdk.community.board.api.ne.Api;
import com.sybenex.sdk.community.board.api.ne.Nc2NeApi;
import com.sybenex.sdk.community.board.ne.Ne;
import com.sybenex.sdk.community.board.ne.api.NeNetworkCallBack;
import com.sybenex.sdk.community.board.ne.api.NeNetworkResponse;
import com.sybenex.sdk.community.board.utils.CalendarUtil;
import com.sybenex.sdk.community.ui.CommunityUI;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.ui.BCache;
import com.sybenex.sdk.community.ui.board.ui.BProfileView;
import com.sybenex.sdk.community.ui.board.ui.MainMenuIconStyle;
import com.sybenex.sdk.community.ui.board.ui.MainMenuIconType;
import com.sybenex.sdk.community.ui.iu.theme.IUTheme;
import com.sybenex.sdk.community.ui.iu.uri.IUri;
import com.sybenex.sdk.community.utils.RFinder;

import java.net.URLEncoder;
import java.util.Date;
import java.util.Map;

public class BHomeProfileType extends BHomeTypes {

    /**
     * Resolved once from dto.type; it drives both the tile visibility and the choice of count
     * request below.
     */
    private final HomeType type;

    View boardHomeProfile, boardHomeProfileMyArticle, boardHomeProfileMyCommentedArticle, boardHomeProfileMyBookmarkedArticle, boardHomeProfileMySchedules;
    ImageView boardHomeProfileImage, boardHomeProfileIconImage;
    TextView boardHomeProfileName, boardHomeProfileGame, boardHomeProfileMyArticleCount, boardHomeProfileMyCommentedArticleCount, boardHomeProfileMyBookmarkedArticleCount, boardHomeProfileMySchedulesCount;

    TextView boardHomeProfileAlarmCount;
    View boardHomeProfileAlarm;

    public BHomeProfileType(ViewGroup parent, BHome dto) {
        super(parent, dto);

        type = HomeType.of(dto.type);

        boardHomeProfile = view.findViewById(R.id.boardHomeProfile);
        boardHomeProfileMyArticle = view.findViewById(R.id.boardHomeProfileMyArticle);
        boardHomeProfileMyCommentedArticle = view.findViewById(R.id.boardHomeProfileMyCommentedArticle);
        boardHomeProfileMyBookmarkedArticle = view.findViewById(R.id.boardHomeProfileMyBookmarkedArticle);
        boardHomeProfileMySchedules = view.findViewById(R.id.boardHomeProfileMySchedules);

        boardHomeProfileImage = view.findViewById(R.id.boardHomeProfileImage);
        boardHomeProfileIconImage = view.findViewById(R.id.boardHomeProfileIconImage);
        boardHomeProfileName = view.findViewById(R.id.boardHomeProfileName);
        boardHomeProfileGame = view.findViewById(R.id.boardHomeProfileGame);

        boardHomeProfileMyArticleCount = view.findViewById(R.id.boardHomeProfileMyArticleCount);
        boardHomeProfileMyCommentedArticleCount = view.findViewById(R.id.boardHomeProfileMyCommentedArticleCount);
        boardHomeProfileMyBookmarkedArticleCount = view.findViewById(R.id.boardHomeProfileMyBookmarkedArticleCount);
        boardHomeProfileMySchedulesCount = view.findViewById(R.id.boardHomeProfileMySchedulesCount);

        boardHomeProfileAlarmCount = view.findViewById(R.id.boardHomeProfileAlarmCount);
        boardHomeProfileAlarm = view.findViewById(R.id.boardHomeProfileAlarm);

        // Exactly one of the schedules and commented-article tiles is visible, matching the single
        // count request sent for this type further down.
        if (type == HomeType.PROFILE_CALENDAR) {
            boardHomeProfileMySchedules.setVisibility(View.VISIBLE);
            boardHomeProfileMyCommentedArticle.setVisibility(View.GONE);
        } else {
            boardHomeProfileMySchedules.setVisibility(View.GONE);
            boardHomeProfileMyCommentedArticle.setVisibility(View.VISIBLE);
        }


        // Without game data the URL stays null, which sends control into the account branch below.
        String imageUrl = null;
        if (BSession.hasGameData()) {
            imageUrl = Nc2User.gameProfileImageUrl(
                    BSession.get().getGameInfo().getGameAccountId()
                    , BSession.get().getGameInfo().getServerId()
                    , BSession.get().getGameInfo().getCharacterId()
            );
        }
        // This also catches game data whose character profile URL comes back empty.
        if (TextUtils.isEmpty(imageUrl)) {
            // No game character profile: fall back to the account profile
            imageUrl = Nc2User.profileImageUrl(
                    BSession.get().getUserId()
            );

            boardHomeProfileName.setText(BSession.get().getUserName());
            // The account name uses the theme color "textNpAccount", and the game line is hidden
            // because there is no character to describe.
            boardHomeProfileName.setTextColor(IUTheme.getThemeColor("textNpAccount"));
            boardHomeProfileGame.setVisibility(View.GONE);
        } else {

            String characterName = BSession.get().getGameInfo().characterName;
            String serverName = BSession.get().getGameInfo().serverName;
            int level = BSession.get().getGameInfo().level;

            boardHomeProfileName.setText(characterName);

            // Fallback for a missing server name: when the SERVER cache is filled, it looks up the
            // session's server id in the cached map. The cast assumes the cache holds a Map of
            // server id to Server, and an unknown id leaves the name empty.
            if (TextUtils.isEmpty(serverName) && BCache.hasCache(BCache.CacheType.SERVER)) {
                Nc2CommonGameData.Server server = ((Map<String, Nc2CommonGameData.Server>) BCache.CacheType.SERVER.cache).get(BSession.get().getGameInfo().getServerId());
                if (server != null) {
                    serverName = server.serverName;
                }
            }

            // The builder ends up holding the server name or nothing.
            StringBuilder builder = new StringBuilder();

            if (!TextUtils.isEmpty(serverName))
                builder.append(serverName);

            // For example, level 45 with server "S1" shows "Lv.45 S1". Level 0 shows just the
            // server name, and with no server name the line stays visible but empty.
            if (BSession.get().getGameInfo().level > 0)
                boardHomeProfileGame.setText(String.format("Lv.%s %s", BSession.get().getGameInfo().level, builder.toString()));
            else
                boardHomeProfileGame.setText(builder.toString());

            boardHomeProfileGame.setVisibility(View.VISIBLE);
        }

        // The icon style picks the placeholder drawable named ic_ncc_<prefix>_<postfix> for the My
        // icon.
        MainMenuIconStyle style = IUTheme.getIconStyle();

        // The signature comes from the PROFILE_IMAGE_SIGNATURE cache value as a string, and Glide
        // keys its cache on it. Changing that value therefore forces a refetch even when the URL
        // is the same. circleCrop crops the image to a circle.
        Glide.with(parent.getContext())
                .load(imageUrl)
                .apply(
                        RequestOptions
                                .signatureOf(new ObjectKey(String.valueOf(BCache.CacheType.PROFILE_IMAGE_SIGNATURE.cache)))
                                .placeholder(RFinder.drawable(boardHomeProfileImage.getContext(), String.format("ic_ncc_%s_%s", style.prefix, MainMenuIconType.My.postfix)))
                                .circleCrop()).into(boardHomeProfileImage);


        // AlarmCount
        if (RuntimeEnvironment.ALARM_VIEW_ENABLE) {
            // The unread alarm count is requested only when the alarm view is enabled, filtered by
            // SEARCH_SERVICE_ALIAS.
            Nc2NeApi.Builder apiBuilder = new Nc2NeApi.Builder(Api.AlarmCount);

            apiBuilder.addParams("filter", RuntimeEnvironment.SEARCH_SERVICE_ALIAS);
            apiBuilder.setCallBack(new NeNetworkCallBack<Integer>() {
                @Override
                public void onResult(NeNetworkResponse<Integer> response) {

                    // The badge appears only on success with a count above zero; a zero count or a
                    // failure hides it.
                    if (response.isSuccess() && response.getResult() > 0) {
                        boardHomeProfileAlarmCount.setVisibility(View.VISIBLE);
                        boardHomeProfileAlarmCount.setText(String.valueOf(response.getResult()));
                    } else {
                        boardHomeProfileAlarmCount.setVisibility(View.GONE);
                    }

                }
            });

            // Requests are posted without waiting on one another. Each callback touches only its
            // own TextView, so their completion order does not matter.
            Ne.Companion.get().postWorkAsync(apiBuilder.toWork());

        } else {
            // INVISIBLE hides the alarm area but keeps its space in the layout.
            boardHomeProfileAlarm.setVisibility(View.INVISIBLE);
        }



        // Asks for the session user's article count in this service; a failed response leaves the
        // count text as it was.
        Nc2NeApi.Builder apiBuilder = new Nc2NeApi.Builder(Api.UserMyArticleCount);

        apiBuilder.addParams("service_alias", CommunityUI.serviceAlias());
        apiBuilder.addParams("user_id", BSession.get().getUserId());
        apiBuilder.setCallBack(new NeNetworkCallBack<Nc2User.ArticleCount>() {
            @Override
            public void onResult(NeNetworkResponse<Nc2User.ArticleCount> response) {
                if (response.isSuccess()) {
                    boardHomeProfileMyArticleCount.setText(String.valueOf(response.getResult().totalCount));
                }
            }
        });

        Ne.Companion.get().postWorkAsync(apiBuilder.toWork());


        if (type == HomeType.PROFILE_CALENDAR) {

            // The calendar request is built here, but its date params and callback are added only
            // inside the events callback below.
            final Nc2NeApi.Builder calendarApi = Nc2Calendar.builder(Api.CalendarSchedules);

            // Both the events request and the schedules request use the same start and end bounds
            // of today.
            Pair<Date, Date> dates = CalendarUtil.getTodayRange();
            final Date start = dates.first;
            final Date end = dates.second;

            // The calls are chained: events are fetched first, and the schedules request is sent
            // from inside that callback so the sum can see both results. The schedules request is
            // sent even when the events request fails.
            Nc2Event.getAll(start, end, new Nc2ApiCallback<Nc2Event[]>() {
                @Override
                public void onResult(final Nc2ApiResponse<Nc2Event[]> response) {
                    // The one-argument URLEncoder.encode uses the platform default charset.
                    calendarApi.addParams("start", URLEncoder.encode(CalendarUtil.getCalendarDisplayedTime(start)));
                    calendarApi.addParams("end", URLEncoder.encode(CalendarUtil.getCalendarDisplayedTime(end)));
                    calendarApi.setCallBack(new NeNetworkCallBack<Nc2Calendar[]>() {
                        @Override
                        public void onResult(NeNetworkResponse<Nc2Calendar[]> calendarResponse) {
                            // Today's events plus today's calendar schedules
                            int count = (response.isSuccess() ? response.result.length : 0) + (calendarResponse.isSuccess() ? calendarResponse.result.length : 0);
                            // For example, 2 events and 3 schedules show "5"; a failed side counts
                            // as 0, so one failure still shows the other's count.
                            boardHomeProfileMySchedulesCount.setText(String.valueOf(count));
                        }
                    });

                    Ne.Companion.get().postWorkAsync(calendarApi.toWork());
                }
            });
        } else {
            // For other types, the commented-article count is fetched instead of schedules.
            Nc2NeApi.Builder myCommentedArticleApi = new Nc2NeApi.Builder(Api.UserMyCommentedArticleCount);

            myCommentedArticleApi.addParams("service_alias", CommunityUI.serviceAlias());
            myCommentedArticleApi.addParams("user_id", BSession.get().getUserId());
            myCommentedArticleApi.setCallBack(new NeNetworkCallBack<Nc2User.ArticleCount>() {
                @Override
                public void onResult(NeNetworkResponse<Nc2User.ArticleCount> response) {
                    if (response.isSuccess()) {
                        boardHomeProfileMyCommentedArticleCount.setText(String.valueOf(response.getResult().totalCount));
                    }
                }
            });

            Ne.Companion.get().postWorkAsync(myCommentedArticleApi.toWork());
        }


        // Unlike the article and comment requests, the scrap count request sends no user_id, only
        // the service alias; the result fills the bookmarked count.
        Nc2NeApi.Builder myScrapArticleApi = new Nc2NeApi.Builder(Api.UserMyScrapCount);
        myScrapArticleApi.addParams("service_alias", CommunityUI.serviceAlias());
        myScrapArticleApi.setCallBack(new NeNetworkCallBack<Nc2User.ArticleCount>() {
            @Override
            public void onResult(NeNetworkResponse<Nc2User.ArticleCount> response) {
                if (response.isSuccess()) {
                    boardHomeProfileMyBookmarkedArticleCount.setText(String.valueOf(response.getResult().totalCount));
                }
            }
        });
        Ne.Companion.get().postWorkAsync(myScrapArticleApi.toWork());


        boardHomeProfileMyArticle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IUri.execute("nc2://my?tab=" + BProfileView.ProfileTab.Article.toString());
            }
        });
        boardHomeProfileMyCommentedArticle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IUri.execute("nc2://my?tab=" + BProfileView.ProfileTab.Comment.toString());
            }
        });
        boardHomeProfileMyBookmarkedArticle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IUri.execute("nc2://my?tab=" + BProfileView.ProfileTab.Bookmark.toString());
            }
        });
        // This listener is set for every type, but a GONE tile receives no taps, so it only acts
        // in the calendar layout.
        boardHomeProfileMySchedules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IUri.execute("nc2://calendar");
            }
        });

        View.OnClickListener goMy = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IUri.execute("nc2://my");
            }
        };
        boardHomeProfile.setOnClickListener(goMy);
    }

    @Override
    int layout() {
        return R.layout.board_home_profile;
    }

}
