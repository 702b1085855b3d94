/*
 * Binds one row of a board home list in one of two modes. bind2Column fills a left and a right
 * column with preview or profile cells for an item and its pair. bindBanner fetches a banner list
 * over the network, filters it for this platform and build age, and hands the result to
 * setBanners. setBanners drives a ViewPager2 whose adapter repeats the list by index modulo its
 * size, so a huge item count acts as an endless carousel that starts near the middle. The
 * isPausedAutoScroll flag is shared by the page-scroll callback, the banner popup and
 * scrollViewPager, which a caller invokes to advance one page unless the flag is set.
 */
package com.sybenex.sdk.community.ui.board.ui.home;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sybenex.sdk.community.board.api.Nc2Buckets;
import com.sybenex.sdk.community.board.api.RuntimeEnvironment;
import com.sybenex.sdk.community.board.api.ne.Api;
import com.sybenex.sdk.community.board.api.ne.Nc2NeApi;
import com.sybenex.sdk.community.board.ne.Ne;
import com.sybenex.sdk.community.board.ne.api.NeNetworkCallBack;
import com.sybenex.sdk.community.board.ne.api.NeNetworkResponse;
import com.sybenex.sdk.community.ui.CommunityUI;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.ui.BHomeBannerPopupView;
import com.sybenex.sdk.community.ui.board.ui.adapter.BViewHolder;
import com.sybenex.sdk.community.ui.iu.common.IURoundFrameLayout;
import com.sybenex.sdk.community.ui.iu.uri.IUri;
import com.sybenex.sdk.community.utils.CLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BHomeRowHolder extends BViewHolder {
    private final static String TAG = BHomeRowHolder.class.getSimpleName();


    private LinearLayout boardHomeItem2Column;
    private IURoundFrameLayout boardHomeItem2ColumnLeft;
    private IURoundFrameLayout boardHomeItem2ColumnRight;

    private View boardHomeItemBannerViewPageLayout;
    private View boardHomeItemBannerIndicator;
    private TextView boardHomeItemBannerIndicatorTotalPage;
    private TextView boardHomeItemBannerIndicatorCurrentPage;
    private ViewPager2 boardHomeItemBannerViewPage;
    /**
     * Kept so a later setBanners call can unregister it before registering a new one; without
     * that, callbacks would pile up on the same pager.
     */
    private ViewPager2.OnPageChangeCallback pageChangeCallback;

    /**
     * True while the user drags, while the pager settles, or while the banner popup is open;
     * scrollViewPager does nothing while it is set.
     */
    private boolean isPausedAutoScroll = false;

    public BHomeRowHolder(View itemView) {
        super(itemView);

        boardHomeItemBannerViewPageLayout = itemView.findViewById(R.id.boardHomeItemBannerViewPageLayout);
        boardHomeItem2Column = itemView.findViewById(R.id.boardHomeItem2Column);
        boardHomeItem2ColumnLeft = itemView.findViewById(R.id.boardHomeItem2ColumnLeft);
        boardHomeItem2ColumnRight = itemView.findViewById(R.id.boardHomeItem2ColumnRight);


        boardHomeItemBannerIndicatorTotalPage = (TextView) itemView.findViewById(R.id.boardHomeItemBannerIndicatorTotalPage);
        boardHomeItemBannerIndicatorCurrentPage = (TextView) itemView.findViewById(R.id.boardHomeItemBannerIndicatorCurrentPage);
        boardHomeItemBannerIndicator = itemView.findViewById(R.id.boardHomeItemBannerIndicator);
    }

    /**
     * Routes an item to preview or profile by its type; types not listed here add nothing to the
     * column.
     */
    private void checkType(BHome bHome, boolean isPair) {
        HomeType types = HomeType.of(bHome.type);
        switch (types) {
            case LIST:
            case LIST_THUMBNAIL:
            case IMAGE1:
            case IMAGE2:
                preview(types, bHome, isPair);
                break;
            case PROFILE:
            case PROFILE_CALENDAR:
                profile(bHome, isPair);
                break;
        }
    }

    /**
     * The main item goes in the left column, and its pair (isPair true) goes in the right.
     */
    private ViewGroup column(boolean isPair) {
        return isPair ? boardHomeItem2ColumnRight : boardHomeItem2ColumnLeft;
    }


    /**
     * Builds the cell matching the preview type inside the chosen column, attaches its view, then
     * calls load() on it; profile cells get no such call.
     */
    private void preview(HomeType type, BHome bHome, boolean isPair) {
        BHomeArticleTypes article;
        switch (type) {
            case LIST:
                article = new BHomeListType(column(isPair), bHome);
                break;
            case LIST_THUMBNAIL:
                article = new BHomeListThumbnailType(column(isPair), bHome);
                break;
            case IMAGE1:
                article = new BHomeImage1Type(column(isPair), bHome);
                break;
            case IMAGE2:
                article = new BHomeImage2Type(column(isPair), bHome);
                break;
            default:
                article = null;
                break;
        }
        column(isPair).addView(article.view);
        article.load();
    }

    private void profile(BHome bHome, boolean isPair) {
        BHomeTypes profile = new BHomeProfileType(column(isPair), bHome);
        column(isPair).addView(profile.view);
    }

    /**
     * Switches the row to two-column mode; both columns are emptied first so a rebind never stacks
     * cells from earlier data.
     */
    public void bind2Column(BHome bHome) {
        boardHomeItemBannerViewPageLayout.setVisibility(View.GONE);
        boardHomeItem2Column.setVisibility(View.VISIBLE);

        boardHomeItem2ColumnLeft.removeAllViews();
        boardHomeItem2ColumnRight.removeAllViews();
        checkType(bHome, false);
        if (bHome.pair != null) {
            checkType(bHome.pair, true);
        }

        // Sets the banner container back to the fixed two-column height, replacing the width-based
        // height that setBanners gives it.
        ViewGroup.LayoutParams lp = boardHomeItemBannerViewPageLayout.getLayoutParams();
        lp.height = boardHomeItem2Column.getContext().getResources().getDimensionPixelOffset(R.dimen.boardHome2ColumnHeight);
        boardHomeItemBannerViewPageLayout.setLayoutParams(lp);
    }

    private void setBanners(List<BHomeBanner> banners) {
        // Item count used for looping: 100 rounds of the list below API 21, otherwise
        // Integer.MAX_VALUE; e.g. 3 banners on an older device give 300 pages.
        final int infiniteScroll = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? banners.size() * 100 : Integer.MAX_VALUE;
        // Looked up once and kept, so later calls reuse the same pager.
        if (boardHomeItemBannerViewPage == null) {
            boardHomeItemBannerViewPage = itemView.findViewById(R.id.boardHomeItemBannerViewPage);
        }
        boardHomeItemBannerViewPage.setAdapter(new RecyclerView.Adapter<BoardHomeItemBannerViewHolder>() {
            @NonNull
            @Override
            public BoardHomeItemBannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new BoardHomeItemBannerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.board_home_banner, parent, false));
            }

            // Maps any adapter position onto a real banner by modulo: with 5 banners, position 12
            // shows banners.get(2).
            BHomeBanner getItem(int position) {
                return banners.get(position % banners.size());
            }

            @Override
            public void onBindViewHolder(@NonNull BoardHomeItemBannerViewHolder holder, int position) {
                holder.progressBar.setVisibility(View.VISIBLE);
                final BHomeBanner bBanner = getItem(position);
                // The spinner shows until Glide reports success or failure; both listener methods
                // return false, so Glide still places the image or error into the view itself.
                Glide.with(holder.imageView.getContext())
                        .load(bBanner.imageUrl)
                        .apply(RequestOptions.centerCropTransform())
                        .addListener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                holder.progressBar.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                holder.progressBar.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(holder.imageView);
                // A click opens the banner's link through IUri, using the position captured when
                // this view was bound.
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IUri.execute(getItem(position).link);
                    }
                });
            }

            @Override
            public int getItemCount() {
                // banner count가 2개일 경우 무한 스크롤 기능이 동작 안하도록
                return banners.size() > 2 ? infiniteScroll : banners.size();
            }
        });

        // Start in the middle, rounded down to a multiple of the list size so the first page is
        // banner 0: with 5 banners, Integer.MAX_VALUE / 2 = 1073741823, minus 1073741823 % 5 = 3,
        // gives 1073741820. Lists of 2 or fewer start at 0, and the jump is made without
        // animation.
        long center = 0;
        if (banners.size() > 2) {
            center = infiniteScroll / 2;
            center = center - (center % banners.size());
        }
        boardHomeItemBannerViewPage.setCurrentItem((int) center, false);

        if (pageChangeCallback != null) {
            boardHomeItemBannerViewPage.unregisterOnPageChangeCallback(pageChangeCallback);
        }
        pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Any drag or settle, including the smooth scroll that scrollViewPager starts,
                // pauses auto-scroll until the pager is idle again.
                switch (state) {
                    case ViewPager2.SCROLL_STATE_IDLE:
                        isPausedAutoScroll = false;
                        break;
                    case ViewPager2.SCROLL_STATE_SETTLING:
                    case ViewPager2.SCROLL_STATE_DRAGGING:
                        isPausedAutoScroll = true;
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Updates the "n / total" indicator from the real index: position 1073741822 with 5
            // banners shows 3 and "/ 5".
            @Override
            public void onPageSelected(int position) {
                if (banners != null && banners.size() > 0) {
                    int idx = position % banners.size();
                    boardHomeItemBannerIndicatorCurrentPage.setText(String.format("%s", idx + 1));
                    boardHomeItemBannerIndicatorTotalPage.setText(String.format("/ %s", banners.size()));
                }
            }
        };
        boardHomeItemBannerViewPage.registerOnPageChangeCallback(pageChangeCallback);

        // The height keeps a 480:204 ratio to the content width: 1080 px wide gives 1080 * 204 /
        // 480 = 459 px.
        int width = CommunityUI.communityView().getCurrentContents().getWidth();
        ViewGroup.LayoutParams lp = boardHomeItemBannerViewPageLayout.getLayoutParams();
        lp.height = width * 204 / 480;
        boardHomeItemBannerViewPageLayout.setLayoutParams(lp);

        // Fills the indicator from the current item 100 ms later, independent of onPageSelected,
        // so it reflects the starting page.
        boardHomeItemBannerViewPage.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (banners != null && banners.size() > 0) {
                    int idx = boardHomeItemBannerViewPage.getCurrentItem() % banners.size();
                    boardHomeItemBannerIndicatorCurrentPage.setText(String.format("%s", idx + 1));
                    boardHomeItemBannerIndicatorTotalPage.setText(String.format("/ %s", banners.size()));
                }
            }
        }, 100);

        // Tapping the indicator opens a popup of all banners. Auto-scroll stays paused while the
        // popup is open and resumes when a banner is picked, which also opens its link, or when
        // the popup closes.
        boardHomeItemBannerIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BHomeBannerPopupView popupView = new BHomeBannerPopupView(v.getContext(), banners);
                popupView.setOnSelectedBanner(new BHomeBannerPopupView.OnSelectedBanner() {
                    @Override
                    public void onSelectedBanner(int pos) {
                        isPausedAutoScroll = false;
                        IUri.execute(banners.get(pos).link);
                    }
                });
                popupView.setOnClosedPopup(new BHomeBannerPopupView.OnClosedPopup() {
                    @Override
                    public void onClosedPopup() {
                        isPausedAutoScroll = false;
                    }
                });
                isPausedAutoScroll = true;
                popupView.open();
            }
        });
    }

    /**
     * Switches to banner mode; with no alias, the banner area stays visible but no request is made
     * and no banners are set.
     */
    public void bindBanner(BHome bHome) {
        boardHomeItemBannerViewPageLayout.setVisibility(View.VISIBLE);
        boardHomeItem2Column.setVisibility(View.GONE);
        if (TextUtils.isEmpty(bHome.alias)) {
            return;
        }
        // Requests the bucket entry whose key is built from Nc2Buckets.KEY and the alias, for the
        // current locale; the result arrives in the callback after postWorkAsync queues the work.
        Nc2NeApi.Builder neBuilder = new Nc2NeApi.Builder(Api.BucketCommon);
        neBuilder.addParams("url", RuntimeEnvironment.BUCKET_HOST_URL);
        neBuilder.addParams("bucket_key", String.format(Nc2Buckets.KEY, bHome.alias));
        neBuilder.addParams("bucket_locale", String.format("data.%s", RuntimeEnvironment.BUCKET_LOCALE));
        neBuilder.setCallBack(new NeNetworkCallBack<Map>() {
            @Override
            public void onResult(NeNetworkResponse<Map> call) {
                if (call.isSuccess()) {
                    try {
                        // The response's value field holds JSON as a string, so it is parsed a
                        // second time before its data array is read.
                        JSONObject responseObject = new JSONObject(call.getResponseText());
                        JSONObject resultObj = new JSONObject(responseObject.getString("value"));

                        // IDENTITY naming maps JSON keys to BHomeBanner fields with exactly the
                        // same names.
                        Gson gson = new GsonBuilder()
                                .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
                                .create();
                        List<BHomeBanner> banners = gson.fromJson(resultObj.getJSONArray("data").toString(), new TypeToken<List<BHomeBanner>>() {
                        }.getType());

                        if (banners != null && banners.size() > 0) {
                            // Iterates over a copy so banners can be removed from the original
                            // list inside the loop.
                            List<BHomeBanner> removeBanners = new ArrayList<>(banners);
                            for (BHomeBanner banner : removeBanners) {
                                // A banner with an empty age or a null store stops the filtering:
                                // the list as it stands, with this banner and all later ones still
                                // in it, is shown at once.
                                if (!TextUtils.isEmpty(banner.age) && banner.store != null) {
                                    boolean isTargetStore = Arrays.asList(banner.store).contains(RuntimeEnvironment.PLATFORM.toUpperCase());
                                    boolean isTargetAll = banner.age.equalsIgnoreCase("ALL");
                                    boolean isTargetAge = !TextUtils.isEmpty(RuntimeEnvironment.BUILD_AGE) && banner.age.equalsIgnoreCase(RuntimeEnvironment.BUILD_AGE);
                                    // A banner is kept only if its store list contains the
                                    // uppercased platform and its age is ALL or equal to the build
                                    // age; && binds tighter than ||, so a store miss alone removes
                                    // it.
                                    if (!isTargetStore || !isTargetAll && !isTargetAge) {
                                        banners.remove(banner);
                                    }
                                } else {
                                    setBanners(banners);
                                    return;
                                }
                            }
                            // If every banner was filtered out, setBanners is not called and the
                            // pager keeps any adapter it had before.
                            if (banners.size() > 0) {
                                setBanners(banners);
                            }
                        }
                    } catch (Exception e) {
                        // Any parse failure is logged with the raw response and no banners are
                        // set; unsuccessful responses are ignored without logging.
                        CLog.e(TAG, "JSONException - neNetworkResponse : %s", call.getResponseText());
                    }
                }
            }
        });

        Ne.Companion.postWorkAsync(neBuilder.toWork());

    }

    /**
     * Advances the carousel by one page with animation, wrapping to 0 after the last item (with 2
     * banners, item 1 goes to 0). It does nothing while paused or before setBanners has created
     * the pager and its adapter.
     */
    public void scrollViewPager() {
        if (isPausedAutoScroll) return;
        if (boardHomeItemBannerViewPage == null || boardHomeItemBannerViewPage.getAdapter() == null) return;

        int next = boardHomeItemBannerViewPage.getCurrentItem() >= boardHomeItemBannerViewPage.getAdapter().getItemCount() - 1 ? 0 : boardHomeItemBannerViewPage.getCurrentItem() + 1;
        boardHomeItemBannerViewPage.setCurrentItem(next);
    }

    /**
     * Holds the image and loading spinner of one banner page inflated from board_home_banner.
     */
    static class BoardHomeItemBannerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ProgressBar progressBar;

        public BoardHomeItemBannerViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.boardHomeBannerImage);
            progressBar = itemView.findViewById(R.id.boardHomeBannerProgress);
        }
    }
}
