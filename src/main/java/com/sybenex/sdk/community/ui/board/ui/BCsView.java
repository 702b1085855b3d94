package com.sybenex.sdk.community.ui.board.ui;

import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.internal.LinkedTreeMap;
import com.sybenex.sdk.community.board.api.Nc2Buckets;
import com.sybenex.sdk.community.board.api.RuntimeEnvironment;
import com.sybenex.sdk.community.board.api.ne.Api;
import com.sybenex.sdk.community.board.api.ne.Nc2NeApi;
import com.sybenex.sdk.community.board.ne.Ne;
import com.sybenex.sdk.community.board.ne.api.NeNetworkCallBack;
import com.sybenex.sdk.community.board.ne.api.NeNetworkResponse;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.ui.adapter.BViewHolder;
import com.sybenex.sdk.community.ui.iu.theme.IUTheme;
import com.sybenex.sdk.community.ui.iu.uri.IUri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BCsView extends BContentsView {
    /**
     * Null until the first successful menu response; CsAdapter counts rows from it and reads menu
     * entries from it by position.
     */
    private List<Map<String, String>> csList = null;
    private SwipeRefreshLayout csSwipeRefreshLayout;
    private RecyclerView csSwipeRefreshRecyclerView;
    private LinearLayoutManager layoutManager;

    public BCsView(BCommunityView boardMainView, Uri uri) {
        super(boardMainView, uri);
    }

    @Override
    public String getTitle() {
        return getActivity().getString(R.string.nc2_cs_title);
    }

    @Override
    public int layout() {
        return R.layout.board_swipe_refresh_recyclerview;
    }

    /**
     * Replaces one URLSpan with a ClickableSpan that opens the URL through IUri.openExternal, plus
     * a theme-coloured ForegroundColorSpan. Both new spans reuse the original start, end and
     * flags, so they cover exactly the old link text.
     */
    protected void makeLinkClickable(SpannableStringBuilder spannableStringBuilder, final URLSpan urlSpan) {
        final int spanStart = spannableStringBuilder.getSpanStart(urlSpan);
        final int spanEnd = spannableStringBuilder.getSpanEnd(urlSpan);
        int spanFlags = spannableStringBuilder.getSpanFlags(urlSpan);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            public void onClick(View view) {
                IUri.openExternal(BCsView.this.getContext(), urlSpan.getURL());
            }
        }, spanStart, spanEnd, spanFlags);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(IUTheme.getThemeColor("textContents")), spanStart, spanEnd, spanFlags);
        // Removing the original URLSpan leaves the new ClickableSpan as the only click handler
        // over that range.
        spannableStringBuilder.removeSpan(urlSpan);
    }

    @Override
    protected void onStart(Uri uri) {
        super.onStart(uri);
        this.csSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.boardSwipeRefreshLayout);
        // A pull-to-refresh gesture reloads the whole menu; the spinner is stopped in loadMenu's
        // response callback.
        this.csSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                BCsView.this.loadMenu();
            }
        });
        this.csSwipeRefreshRecyclerView = (RecyclerView) findViewById(R.id.boardSwipeRefreshRecyclerView);
        this.layoutManager = new LinearLayoutManager(getActivity());
        this.csSwipeRefreshRecyclerView.setLayoutManager(this.layoutManager);
        // Reports the first visible row and the vertical scroll delta to the parent view on every
        // scroll, for example position 0 and dy 12 while scrolling down from the top.
        this.csSwipeRefreshRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                BCsView.this.parents().onScrollContents(BCsView.this.layoutManager.findFirstVisibleItemPosition(), dy);
            }
        });
        // Called last because the response callback touches csSwipeRefreshLayout and the recycler
        // view, which are only assigned above.
        loadMenu();
    }

    protected void setTextViewHTML(TextView textView, String html) {
        CharSequence fromHtml = Html.fromHtml(html);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(fromHtml);
        // Spans are collected over the whole parsed text before any is replaced, so each link
        // found by Html.fromHtml is converted once.
        for (URLSpan urlSpan : spannableStringBuilder.getSpans(0, fromHtml.length(), URLSpan.class)) {
            makeLinkClickable(spannableStringBuilder, urlSpan);
        }
        textView.setText(spannableStringBuilder);
        // Without LinkMovementMethod, taps would not reach the ClickableSpans set by
        // makeLinkClickable.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void toTheTop() {
        // Depends on onStart having assigned csSwipeRefreshRecyclerView.
        this.csSwipeRefreshRecyclerView.scrollToPosition(0);
    }

    class CsViewHolder extends BViewHolder {
        TextView boardCsTitle = ((TextView) this.itemView.findViewById(R.id.boardCsTitle));
        ImageView boardCsNew = ((ImageView) this.itemView.findViewById(R.id.boardCsNew));
        ImageView boardCsIcon = ((ImageView) this.itemView.findViewById(R.id.boardCsIcon));
        View boardCsDivider = this.itemView.findViewById(R.id.boardCsDivider);
        View boardCsMenu = this.itemView.findViewById(R.id.boardCsMenu);
        View boardCsContentsProviderInformation = this.itemView.findViewById(R.id.boardCsContentsProviderInformation);
        TextView boardCsContentsProvider = ((TextView) this.itemView.findViewById(R.id.boardCsContentsProvider));
        TextView boardCsCopyright = ((TextView) this.itemView.findViewById(R.id.boardCsCopyright));
        Map copyrightInformation;
        boolean isLoadedCopyrightInformation;

        public CsViewHolder(View view) {
            super(view);
        }

        public void bind(final Map<String, String> map) {
            this.boardCsContentsProviderInformation.setVisibility(View.GONE);
            this.boardCsMenu.setVisibility(View.VISIBLE);
            this.boardCsNew.setVisibility(View.GONE);
            String displayName = map.get("displayName");
            String link = map.get("link");
            // An empty or null link becomes "", so Uri.parse and IUri.isExternalLink below receive
            // a non-null string.
            if (TextUtils.isEmpty(link)) {
                link = "";
            }
            try {
                // If the HTML conversion throws, the raw displayName is shown unformatted instead.
                this.boardCsTitle.setText(Html.fromHtml(displayName), TextView.BufferType.SPANNABLE);
            } catch (Exception e) {
                this.boardCsTitle.setText(displayName);
            }
            this.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Reads the map's "link" again at click time, not the normalized local link, so a
                    // missing link reaches IUri.execute as null.
                    IUri.execute(map.get("link"));
                }
            });
            if (this.boardCsIcon != null || IUri.getHost(Uri.parse(link)) == IUri.Host.External) {
                // The icon is shown only for links that IUri.isExternalLink accepts and is hidden
                // for every other link, including "".
                if (IUri.isExternalLink(link)) {
                    this.boardCsIcon.setVisibility(View.VISIBLE);
                } else {
                    this.boardCsIcon.setVisibility(View.GONE);
                }
            }
        }

        public void bindCopyright() {
            this.boardCsContentsProviderInformation.setVisibility(View.VISIBLE);
            this.boardCsMenu.setVisibility(View.GONE);
            // On the first call the else branch sends the request; its callback calls
            // bindCopyright again, which then takes this branch.
            if (this.isLoadedCopyrightInformation) {
                Map map = this.copyrightInformation;
                if (map != null) {
                    LinkedTreeMap linkedTreeMap = (LinkedTreeMap) map.get("data");
                    String provider = linkedTreeMap.get("provider").toString();
                    String copyright = linkedTreeMap.get("copyright").toString();
                    try {
                        BCsView.this.setTextViewHTML(this.boardCsContentsProvider, provider);
                        BCsView.this.setTextViewHTML(this.boardCsCopyright, copyright);
                    } catch (Exception e) {
                        this.boardCsContentsProvider.setText(Html.fromHtml(provider));
                        this.boardCsContentsProvider.setMovementMethod(LinkMovementMethod.getInstance());
                        this.boardCsCopyright.setText(copyright);
                        this.boardCsCopyright.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                }
            } else {
                Nc2NeApi.Builder builder = new Nc2NeApi.Builder(Api.BucketCommon);
                builder.addParams("url", RuntimeEnvironment.BUCKET_HOST_URL);
                // The bucket key comes from the Nc2Buckets.KEY format with "sdk_copyright"; the
                // locale parameter becomes "data." followed by RuntimeEnvironment.BUCKET_LOCALE.
                builder.addParams("bucket_key", String.format(Nc2Buckets.KEY, new Object[]{"sdk_copyright"}));
                builder.addParams("bucket_locale", String.format("data.%s", new Object[]{RuntimeEnvironment.BUCKET_LOCALE}));
                builder.setCallBack(new NeNetworkCallBack<Map>() {
                    public void onResult(NeNetworkResponse<Map> neNetworkResponse) {
                        // The flag is set before the success check, so after a failed request
                        // later binds of this holder skip the request and leave the text as it is.
                        CsViewHolder.this.isLoadedCopyrightInformation = true;
                        if (neNetworkResponse.isSuccess()) {
                            CsViewHolder.this.copyrightInformation = neNetworkResponse.getResult();
                            CsViewHolder.this.bindCopyright();
                        }
                    }
                });
                Ne.Companion.get().postWorkAsync(builder.toWork());
            }
        }
    }

    class CsAdapter extends RecyclerView.Adapter<CsViewHolder> {
        CsAdapter() {
        }

        public int getItemCount() {
            return BCsView.this.csList != null ? BCsView.this.csList.size() + 1 : 1;
        }

        public void onBindViewHolder(CsViewHolder csViewHolder, int position) {
            if (position < getItemCount() - 1) {
                csViewHolder.bind(BCsView.this.csList.get(position));
            } else {
                csViewHolder.bindCopyright();
            }
            // Only the row at position 0 receives the boardCsListTopMargin spacing.
            BViewHolder.firstRowMargin(position == 0, csViewHolder.itemView.getResources().getDimensionPixelOffset(R.dimen.boardCsListTopMargin), csViewHolder.itemView);
        }

        public CsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new CsViewHolder(LayoutInflater.from(BCsView.this.getContext()).inflate(R.layout.board_cs_list_item, viewGroup, false));
        }
    }

    private void loadMenu() {
        List<Map<String, String>> list = this.csList;
        if (list != null) {
            list.clear();
            if (this.csSwipeRefreshRecyclerView.getAdapter() != null) {
                this.csSwipeRefreshRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }
        Nc2NeApi.Builder builder = new Nc2NeApi.Builder(Api.BucketCommon);
        builder.addParams("url", RuntimeEnvironment.BUCKET_HOST_URL);
        builder.addParams("bucket_key", String.format(Nc2Buckets.KEY, new Object[]{"sdk_menu_c_cs"}));
        builder.addParams("bucket_locale", String.format("data.%s", new Object[]{RuntimeEnvironment.BUCKET_LOCALE}));
        builder.setCallBack(new NeNetworkCallBack<Map>() {
            public void onResult(NeNetworkResponse<Map> neNetworkResponse) {
                // The refresh spinner is stopped on every response, success or failure.
                if (BCsView.this.csSwipeRefreshLayout.isRefreshing()) {
                    BCsView.this.csSwipeRefreshLayout.setRefreshing(false);
                }
                if (neNetworkResponse.isSuccess()) {
                    BCsView.this.csSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    BCsView.this.findViewById(android.R.id.empty).setVisibility(View.GONE);
                    // The response's "menu" list replaces csList entirely; the filtering below
                    // removes items from it directly.
                    BCsView.this.csList = (List) neNetworkResponse.getResult().get("menu");
                    // The loops iterate over this copy while removing from csList, so removal does
                    // not disturb the iterator.
                    List<Map<String, String>> list = new ArrayList<>(BCsView.this.csList);
                    boolean onReviewing = RuntimeEnvironment.ON_REVIEWING;
                    Iterator<Map<String, String>> it = list.iterator();
                    // While under review, entries marked HIDE are dropped; otherwise entries marked PRIVATE are
                    if (onReviewing) {
                        while (it.hasNext()) {
                            Map<String, String> next = it.next();
                            if ("HIDE".equals(next.get("onReview"))) {
                                BCsView.this.csList.remove(next);
                            }
                        }
                    } else {
                        while (it.hasNext()) {
                            Map<String, String> next2 = it.next();
                            if ("PRIVATE".equals(next2.get("onReview"))) {
                                BCsView.this.csList.remove(next2);
                            }
                        }
                    }
                    // A new CsAdapter is installed on every successful load rather than reusing
                    // the old one.
                    BCsView.this.csSwipeRefreshRecyclerView.setLayoutManager(BCsView.this.layoutManager);
                    BCsView.this.csSwipeRefreshRecyclerView.setAdapter(new CsAdapter());
                    return;
                }
                // On failure the list is hidden and the empty view shows the try-again message.
                BCsView.this.csSwipeRefreshLayout.setVisibility(View.GONE);
                ((TextView) BCsView.this.findViewById(R.id.nc2_empty)).setText(R.string.nc2_try_again_plz);
                BCsView.this.findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
            }
        });
        Ne.Companion.postWorkAsync(builder.toWork());
    }
}
