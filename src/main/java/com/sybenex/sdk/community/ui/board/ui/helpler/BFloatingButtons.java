/*
 * Sets which of four floating buttons (back, scroll-to-top, write, comment-write) are visible.
 * onChangedContents hides every button, then chooses a set from the host of the contents view's
 * Uri as IUri.getHost reports it. onScrollChanged afterwards changes only the scroll-to-top
 * button.
 */
package com.sybenex.sdk.community.ui.board.ui.helpler;

import android.net.Uri;
import android.view.View;

import com.sybenex.sdk.community.ui.board.ui.BContentsView;
import com.sybenex.sdk.community.ui.iu.uri.IUri;

public class BFloatingButtons {

    private View goBack;
    private View toTheTop;
    private View openWrite;
    private View openCommentWrite;

    private int scrollOffset = 0;

    public BFloatingButtons(View goBack, View toTheTop, View openWrite, View openCommentWrite) {
        this.goBack = goBack;
        this.toTheTop = toTheTop;
        this.openWrite = openWrite;
        this.openCommentWrite = openCommentWrite;
    }

    /**
     * Fallback used when the contents view has no Uri, so only the back button shows.
     */
    private void defaultSet(){
        goBack.setVisibility(View.VISIBLE);
        toTheTop.setVisibility(View.GONE);
        openWrite.setVisibility(View.GONE);
        openCommentWrite.setVisibility(View.GONE);
    }

    public void onChangedContents(BContentsView contentsView){
        goBack.setVisibility(View.GONE);
        toTheTop.setVisibility(View.GONE);
        openWrite.setVisibility(View.GONE);
        openCommentWrite.setVisibility(View.GONE);

        Uri uri = contentsView.getUri();
        scrollOffset = 0;

        if(uri == null){
            defaultSet();
            return;
        }

        toTheTop.setVisibility(View.GONE);
        switch (IUri.getHost(uri)){
            case Home:
                goBack.setVisibility(View.GONE);
                openWrite.setVisibility(View.VISIBLE);
                break;
            case Board:
                goBack.setVisibility(View.VISIBLE);
                openWrite.setVisibility(View.VISIBLE);
                break;
            // Returns instead of breaking so the comment-write button stays visible; each break
            // case reaches the last line of the method, which hides it again.
            case Article:
                goBack.setVisibility(View.VISIBLE);
                openWrite.setVisibility(View.GONE);
                openCommentWrite.setVisibility(View.VISIBLE);
                return;
            case Profile:
            case My:
            case Alarm:
            case WriteForm:
                goBack.setVisibility(View.VISIBLE);
                openWrite.setVisibility(View.GONE);
                break;
            // Hosts not listed keep the all-hidden state set at the top of the method.
            default:
                return;
        }
        openCommentWrite.setVisibility(View.GONE);
    }

    public void onScrollChanged(int dy) {
        // Any positive delta shows scroll-to-top and zero or negative hides it, e.g. dy=5 shows it
        // and dy=-5 hides it.
        if (dy > 0) {
            toTheTop.setVisibility(View.VISIBLE);
        } else {
            toTheTop.setVisibility(View.GONE);
        }
    }

}
