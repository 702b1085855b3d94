/*
 * Article list page that keeps BArticleListView's behavior and only declares its navigation bar
 * items: menu, home, title and search.
 */
package com.sybenex.sdk.community.ui.board.ui;

import android.net.Uri;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class BCommonServerArticleListView extends BArticleListView {
    public BCommonServerArticleListView(BCommunityView v, Uri uri) {
        super(v, uri);
    }

    @Override
    protected Set<NavigationAttribute> navigationAttributes() {
        return new HashSet<>(Arrays.asList(
                NavigationAttribute.NavigationMenu,
                NavigationAttribute.ToHome,
                NavigationAttribute.Title,
                NavigationAttribute.Search
        ));
    }
}
