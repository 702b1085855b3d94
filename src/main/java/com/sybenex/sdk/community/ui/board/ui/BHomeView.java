/*
 * Loads the community home feed from a remote bucket and shows it as a vertical list with
 * pull-to-refresh. onStart subscribes to events, requests the home badge code, wires up the list
 * and calls reload; reload posts a network work item whose callback parses a nested JSON document
 * into BHome entries and passes them to successToLoad, or shows an error view through failToLoad.
 * successToLoad filters the entries by review mode, pairs adjacent non-banner entries into single
 * rows, installs a fresh adapter and reattaches a scroll listener that reports position to the
 * parent. onStopped undoes the event subscriptions, and a theme-change event triggers a reload.
 */
package com.sybenex.sdk.community.ui.board.ui;

import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.sybenex.sdk.community.board.api.Nc2ApiCallback;
import com.sybenex.sdk.community.board.api.Nc2ApiResponse;
import com.sybenex.sdk.community.board.api.Nc2Buckets;
import com.sybenex.sdk.community.board.api.RuntimeEnvironment;
import com.sybenex.sdk.community.board.api.ne.Api;
import com.sybenex.sdk.community.board.api.ne.Nc2NeApi;
import com.sybenex.sdk.community.board.event.Event;
import com.sybenex.sdk.community.board.event.SimpleEvent;
import com.sybenex.sdk.community.board.event.SimpleEventSubscriber;
import com.sybenex.sdk.community.board.ne.Ne;
import com.sybenex.sdk.community.board.ne.api.NeNetworkCallBack;
import com.sybenex.sdk.community.board.ne.api.NeNetworkResponse;
import com.sybenex.sdk.community.ui.CommunityUI;
import com.sybenex.sdk.community.ui.CommunityUICallback;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.ui.home.BHome;
import com.sybenex.sdk.community.ui.board.ui.home.BHomeAdapter;
import com.sybenex.sdk.community.ui.board.ui.home.HomeType;
import com.sybenex.sdk.community.ui.iu.common.IUPreference;
import com.sybenex.sdk.community.ui.iu.theme.IUTheme;
import com.sybenex.sdk.community.utils.CLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class BHomeView extends BContentsView implements SimpleEventSubscriber {
    private static final String TAG = BHomeView.class.getSimpleName();

    private BHome[] homes;
    private RecyclerView boardHomeRecyclerView;
    private SwipeRefreshLayout boardHomeRefreshLayout;
    private BHomeAdapter homeAdapter;
    private RecyclerView.OnScrollListener homeScrollListener;

    public BHomeView(BCommunityView parents) {
        super(parents);
    }

    @Deprecated
    public BHomeView(Context context, ViewGroup parents) {
        // context is ignored; parents must be a BCommunityView or the cast throws.
        super((BCommunityView)parents);
    }

    @Override
    protected Set<BCommunityView.FloatingButton> floatingButtons() {
        // ToTheTop is always offered; WriteArticle only when not in review mode.
        final Set<BCommunityView.FloatingButton> set = new HashSet<>(Arrays.asList(
                BCommunityView.FloatingButton.ToTheTop
        ));
        if(!RuntimeEnvironment.ON_REVIEWING) {
            set.add(BCommunityView.FloatingButton.WriteArticle);
        }
        return set;
    }

    @Override
    protected Set<NavigationAttribute> navigationAttributes() {
        return new HashSet<>(Arrays.asList(
                NavigationAttribute.NavigationMenu,
                NavigationAttribute.BI,
                NavigationAttribute.Search
        ));
    }

    @Override
    public int layout() {
        return R.layout.board_home;
    }

    @Override
    public void onStart(final Uri uri) {
        SimpleEvent.get().add(this);
        // On success the badge code is stored, an UpdatedWidgetBadgeCount event is broadcast, and
        // WIDGET_HAS_NO_BADGE is sent when a widget exists; a failed response changes nothing.
        Nc2Buckets.getHomeBadgeCode(new Nc2ApiCallback<Nc2Buckets>() {
            @Override
            public void onResult(final Nc2ApiResponse<Nc2Buckets> response) {
                if(response.isSuccess()) {
                    IUPreference.setInt(getContext(), "KEY_HOME_BADGE_CODE", response.result.badgeCode);
                    SimpleEvent.get().sendEvent(Event.EventBuilder.with(UIEvent.UpdatedWidgetBadgeCount).build());
                    if(CommunityUI.Widget.getWidget() != null) {
                        CommunityUICallback.Event.WIDGET_HAS_NO_BADGE.send();
                    }
                }
            }
        });
        boardHomeRefreshLayout = findViewById(R.id.boardHomeRefreshLayout);
        IUTheme.setThemedSwipeRefreshLayout(boardHomeRefreshLayout);
        boardHomeRecyclerView = findViewById(R.id.boardHomeRecyclerView);
        boardHomeRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        boardHomeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull spinner is stopped at once because reload shows its own overlay
                // progress.
                boardHomeRefreshLayout.setRefreshing(false);
                reload();
            }
        });
        reload();
    }

    @Override
    protected void onForeground() {
        super.onForeground();
    }

    @Override
    protected void onStopped() {
        super.onStopped();
        // Pairs with the add in onStart so a stopped view no longer receives events.
        SimpleEvent.get().remove(this);
        if(homeAdapter != null) {
            homeAdapter.removeSubscribeEvent();
        }
    }

    @Override
    public void onSubscribed(final Event e) {
        if(e.is(UIEvent.ChangedTheme)) {
            reload();
        }
    }

    @Override
    protected void toTheTop() {
        boardHomeRecyclerView.scrollToPosition(0);
        // Reports the same values the scroll listener would at the very top: first visible
        // position 0 and no movement.
        parents().onScrollContents(0, 0);
    }

    /**
     * Each call sends a new request; the overlay is closed first in the callback so it goes away
     * on both success and failure.
     */
    public void reload() {
        openOverlayProgress();
        final Nc2NeApi.Builder builder = new Nc2NeApi.Builder(Api.BucketCommon);
        builder.setCallBack(new NeNetworkCallBack<Map>() {
            @Override
            public void onResult(final NeNetworkResponse<Map> response) {
                closeOverlayProgress();
                if(response.isSuccess()) {
                    try {
                        // The response text is a JSON object whose "value" is a string holding a
                        // second JSON document with the "data" array.
                        JSONObject dataObject = new JSONObject(response.getResponseText());
                        dataObject = new JSONObject(dataObject.getString("value"));
                        // IDENTITY naming means JSON keys must match the BHome field names
                        // exactly.
                        homes = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.IDENTITY).create().fromJson(dataObject.getJSONArray("data").toString(), BHome[].class);
                        successToLoad();
                        // Returning skips failToLoad; an unsuccessful response or any parse
                        // exception falls through to failToLoad(null).
                        return;
                    } catch (final Exception e) {
                        CLog.e(TAG, e);
                    }
                }
                failToLoad(null);
            }
        });
        builder.addParams("url", RuntimeEnvironment.BUCKET_HOST_URL);
        builder.addParams("bucket_key", String.format(Nc2Buckets.KEY, "sdk_home"));
        // For example a BUCKET_LOCALE of "en" gives "data.en".
        builder.addParams("bucket_locale", String.format("data.%s", RuntimeEnvironment.BUCKET_LOCALE));
        Ne.Companion.postWorkAsync(builder.toWork());
    }

    public void failToLoad(final String message) {
        // Failure replaces nothing here; an error view is added to the parent with no message.
        parents().addContents(new BErrorContents(parents(), message, null));
    }

    public void successToLoad() {
        // Copying keeps the homes array untouched, and the loops iterate over a second copy so
        // removing from all_homes does not break the iteration.
        final List<BHome> all_homes = new ArrayList<>(Arrays.asList(homes));

        List<BHome> hiddenHomes = new ArrayList<>(all_homes);
        // In review mode entries marked "HIDE" are dropped; otherwise entries marked "PRIVATE" are
        // dropped, so each marker hides an entry in only one mode.
        if (RuntimeEnvironment.ON_REVIEWING) {
            for (final BHome home : hiddenHomes) {
                if ("HIDE".equals(home.onReview)) {
                    all_homes.remove(home);
                }
            }
        } else {
            for (final BHome home : hiddenHomes) {
                if ("PRIVATE".equals(home.onReview)) {
                    all_homes.remove(home);
                }
            }
        }

        final List<BHome> dataProviderFeed = new ArrayList<>();

        // Two adjacent non-banner entries are merged into one row as a pair.
        for (int i = 0; i < all_homes.size(); ++i) {
            final BHome home = all_homes.get(i);

            if (HomeType.of(home.type) != HomeType.BANNER) {
                boolean hasPairHome = (i < all_homes.size() - 1);
                if (hasPairHome) {
                    final BHome nextHome = all_homes.get(i + 1);
                    if (HomeType.of(nextHome.type) != HomeType.BANNER) {
                        home.pair = all_homes.get(++i);
                    }
                }
            }

            dataProviderFeed.add(home);
        }

        // A new adapter is built on every successful load, so list positions count rows, not raw
        // entries.
        homeAdapter = new BHomeAdapter(dataProviderFeed);
        boardHomeRecyclerView.setAdapter(homeAdapter);
        // Removing the previous listener stops repeated reloads from stacking scroll callbacks.
        if(homeScrollListener != null) {
            boardHomeRecyclerView.removeOnScrollListener(homeScrollListener);
        }
        homeScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Reports the first visible row position and the vertical scroll delta so the
                // parent can react to scrolling.
                parents().onScrollContents(((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition(), dy);
            }
        };
        boardHomeRecyclerView.addOnScrollListener(homeScrollListener);
    }
}
