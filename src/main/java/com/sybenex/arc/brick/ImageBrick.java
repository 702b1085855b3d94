/*
 * Image block of the editor. It builds a row holding an image and a remove control, and loads
 * imageUrl with Glide at a size that fits the editor's content width. It emits an image div as its
 * HTML. The remove control finds this brick in the shared bricks list, removes it, notifies the
 * adapter, and joins the text blocks on either side into one text block.
 */
package com.sybenex.arc.brick;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sybenex.arc.ARCEditorConfiguration;
import com.sybenex.arc.ARCEditorView;
import com.sybenex.arc.R;

import java.util.List;

public class ImageBrick extends Brick {
    public String imageUrl;
    public String id;
    /**
     * Intrinsic image size; it sets the requested load size and the aspect ratio used when scaling
     * down.
     */
    public int width;
    public int height;

    public ImageBrick() {

    }

    public ImageBrick(String imageUrl, int width, int height) {
        this.imageUrl = imageUrl;
        this.width = width;
        this.height = height;
    }

    public ImageBrick(String imageUrl, String id, int width, int height) {
        this.imageUrl = imageUrl;
        this.id = id;
        this.width = width;
        this.height = height;
    }

    @Override
    public int getType() {
        return R.id.arc_brick_type_image;
    }

    protected void onBindView(ARCEditorView.ARCEditorAdapter adapter, ImageView arceEditorImage, View arceEditorRemove, List<Brick> bricks) {
        // Usable width is the editor view's width minus its horizontal padding and the image's
        // left margin.
        int contentWidth = adapter.getArcEditorView().getWidth() - adapter.getArcEditorView().getPaddingLeft() - adapter.getArcEditorView().getPaddingRight() - ((ViewGroup.MarginLayoutParams) arceEditorImage.getLayoutParams()).leftMargin;
        int contentHeight;
        // 이미지 사이즈가 줄어들진 않게
        if (width < contentWidth) {
            Glide.with(arceEditorImage.getContext())
                    .load(imageUrl)
                    .apply(RequestOptions.overrideOf(width, height))
                    .into(arceEditorImage);
        } else {
            // Keeps the aspect ratio. For example, a content width of 1000 and a 2000x1000 image
            // gives a 1000x500 load.
            contentHeight = contentWidth * height / width;
            Glide.with(arceEditorImage.getContext())
                    .load(imageUrl)
                    .apply(RequestOptions.overrideOf(contentWidth, contentHeight))
                    .into(arceEditorImage);
        }
        arceEditorRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is found by identity rather than stored, so it stays correct after
                // earlier bricks were inserted or removed.
                int position = 0;
                for (Brick brick : bricks) {
                    if (brick == ImageBrick.this) {
                        break;
                    }
                    position++;
                }
                onRemovedImage(adapter, position, bricks);
            }
        });
    }

    @Override
    public ARCEditorView.ARCEditorViewHolder onCreateViewHolder(ARCEditorConfiguration configuration, ViewGroup parent) {
        // A subclass can swap the row layout by overriding layout(). The -1 default falls back to
        // the built-in image row.
        return new ARCEditorView.ARCEditorViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout() != -1 ? layout() : R.layout.arce_editor_brick_image, parent, false)) {
            ImageView arceEditorImage;
            View arceEditorRemove;

            @Override
            public void onInitializeView(ARCEditorConfiguration configuration, ViewGroup parent) {
                arceEditorImage = itemView.findViewById(R.id.arceEditorImage);
                arceEditorRemove = itemView.findViewById(R.id.arceEditorRemove);
            }

            @Override
            public void onBindView(ARCEditorView.ARCEditorAdapter adapter, int position, List<Brick> bricks) {
                Brick brick = bricks.get(position);
                // A holder may be bound at a position that is not an image, and then it binds
                // nothing.
                if (!(brick instanceof ImageBrick)) {
                    return;
                }
                ((ImageBrick) brick).onBindView(adapter, arceEditorImage, arceEditorRemove, bricks);
            }
        };
    }

    protected void onRemovedImage(ARCEditorView.ARCEditorAdapter adapter, int position, List<Brick> bricks) {
        // The brick is removed before the neighbour check, so index position now holds the brick
        // that followed the image.
        bricks.remove(bricks.get(position));
        adapter.notifyItemRemoved(position);

        // TextBrick + ImageBrick + TextBrick
        //  중간에 ImageBrick가 있으므로 notifyItemRemoved() 로 없애면 보이는 인덱스로 분리되어 있음
        //  ImageBrick를 bricks에서 지웠으므로 두 개의 TextBrick를 처리해야 함
        if (position < bricks.size()) {
            Brick next = bricks.get(position);
            if (next instanceof TextBrick) {
                if (position > 0) {
                    int prev = position - 1;
                    Brick prevBrick = bricks.get(prev);
                    if (prevBrick instanceof TextBrick) {
                        TextBrick prevTextBrick = (TextBrick) prevBrick;
                        int sourceLength = prevTextBrick.text.length();
                        // For example, "ab", image, "cd" becomes a single "ab\ncd" brick with
                        // requestFocus 2, so the cursor lands at the join.
                        prevTextBrick.text = String.format("%s\n%s", prevTextBrick.text, ((TextBrick) next).text);
                        prevTextBrick.requestFocus = sourceLength;
                        adapter.notifyItemChanged(prev);
                        // The next brick also sits at the same index, because prev stays before
                        // it.
                        bricks.remove(position);
                        adapter.notifyItemRemoved(position);
                    }
                }
            }
        }
    }

    @Override
    public String toHtml() {
        // The URL is HTML-escaped before it goes into the src attribute. A null URL is formatted
        // by String.format as the text null.
        return String.format("<div data-contents-type=\"image\"><img src=\"%s\"></div>", imageUrl != null ? TextUtils.htmlEncode(imageUrl) : null);
    }

    @Override
    public String toString() {
        return "ImageBrick{" +
                "imageUrl='" + imageUrl + '\'' +
                ", id=" + id +
                ", width=" + width +
                ", height=" + height +
                ", html='" + toHtml() + '\'' +
                '}';
    }
}
