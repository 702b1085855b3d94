package com.sybenex.arc;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.arc.brick.Brick;
import com.sybenex.arc.brick.FooterBrick;
import com.sybenex.arc.brick.HeaderBrick;
import com.sybenex.arc.brick.StaticBrick;
import com.sybenex.arc.brick.TextBrick;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A RecyclerView that shows a list of bricks and renders them to HTML.
 */
public class ARCEditorView extends RecyclerView {

    /**
     * Adapter holding the bricks
     */
    ARCEditorAdapter adapter;

    /**
     * Initialise the class with default values
     */
    private void init() {
        setLayoutManager(new LinearLayoutManager(getContext()));
        // Every constructor calls init(), so adapter is set once construction returns.
        setAdapter(adapter = new ARCEditorAdapter(this));
    }

    /**
     * Adds a brick to the adapter that <code>ARCEditorView</code> instance contain.
     *
     * @param brick Brick object to add
     */

    public void add(Brick brick) {
        adapter.add(brick);
    }

    /**
     * Add multiple bricks objects to one of adapter contained in the <code>ARCEditorView</code>
     * instance contain.
     *
     * @param bricks list of their brick objects
     */
    public void addAll(List<Brick> bricks) {
        // Local copy; does nothing when there is no adapter.
        final ARCEditorAdapter adapter = this.adapter;
        if (adapter == null) {
            return;
        }
        adapter.addAll(bricks);
    }

    /**
     * Adds a brick as a footer to one of adapter contained in the <code>ARCEditorView</code>
     * instance contain.
     *
     * @param brick FooterBrick object for use as footer for the <code>ARCEditorView</code>
     * @see FooterBrick
     */

    public void addFooter(FooterBrick brick) {
        adapter.addFooter(brick);
    }

    /**
     * Add a brick as a header for one of adapter contained in the <code>ARCEditorView</code>
     * instance contain.
     *
     * @param brick HeaderBrick for use as header
     * @see HeaderBrick
     */

    public void addHeader(HeaderBrick brick) {
        adapter.addHeader(brick);
    }

    /**
     * <p>Clear all objects from one of adapter contained in the <code>ARCEditorView</code>
     * instance</p>
     * <p>
     * If this function cleared all the objects matching header and footer are set to false
     */
    public void clearAll() {
        adapter.clearAll();
    }

    /**
     * Checks whether the view holds content besides header and footer.
     *
     * @return true if there is more than one content brick or the single text brick is not
     * empty, otherwise false
     */
    public boolean hasContent() {
        // The threshold is one content brick plus header and footer. With both present it is 3, so
        // a fourth item means more than one content brick.
        final int oneContentItemCount = 1 + (hasHeader() ? 1 : 0) + (hasFooter() ? 1 : 0);
        if (adapter.getItemCount() > oneContentItemCount) {
            return true;
        } else {
            try {
                // The single content brick follows the header, at index 1 or 0. If it is not a
                // TextBrick or is absent, the exception is caught and the result is false.
                TextBrick text = (TextBrick) adapter.src.get((hasHeader() ? 1 : 0));
                return !TextUtils.isEmpty(text.text);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * <p>Check that <code>ARCEditorView</code> contained footer or not.
     * <p>
     * <p>In the case of <code>ARCEditorView</code> the developer can only add single header
     * or footer object only once. Therefore, it is not allowed to replace the header or
     * footer
     *
     * @return If is containing footer return true, otherwise false
     * @see #addFooter(FooterBrick)
     */
    public boolean hasFooter() {
        return adapter.hasFooter;
    }

    /**
     * <p>Check that <code>ARCEditorView</code> contained header or not.
     * <p>
     * <p>In the case of <code>ARCEditorView</code> the developer can only add single header
     * or footer object only once. Therefore, it is not allowed to replace the header or
     * footer
     *
     * @return If is containing header return true, otherwise false
     * @see #addHeader(HeaderBrick)
     */
    public boolean hasHeader() {
        return adapter.hasHeader;
    }

    /**
     * Sets configuration for use as post binding view in adapter contained <code>ARCEditorView
     * </code>
     * instance.
     *
     * @param configuration instance of object
     * @see ARCEditorConfiguration
     * @see ARCEditorAdapter#onBindViewHolder(ARCEditorViewHolder, int)
     */
    public void setConfiguration(ARCEditorConfiguration configuration) {
        this.adapter.setConfiguration(configuration);
    }

    /**
     * <p>The bricks of the <code>ARCEditorView</code> contains space-less markup string in the form of HTML.
     *
     * @return html page as string
     */
    public String toHtml() {
        return adapter.toHtml();
    }

    public ARCEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ARCEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ARCEditorView(Context context) {
        super(context);
        init();
    }

    /**
     * Holders bind from the whole brick list and position, not just one brick.
     */
    public static abstract class ARCEditorViewHolder extends ViewHolder {

        /**
         * Initialise Class with <code>view</code>.
         *
         * @param v the item view of this holder
         */
        protected ARCEditorViewHolder(View v) {
            super(v);
        }

        /**
         * Called once after the holder is created, to do any custom initialisation.
         *
         * @param configuration ARCEditorConfiguration object used for configuration PostBinding
         * @param parent        container of the <code>ARCEditorViewHolder</code>
         */
        public abstract void onInitializeView(ARCEditorConfiguration configuration, ViewGroup parent);

        /**
         * Bind View to data.
         *
         * @param adapter current adapter of the View instance
         * @param pos     current position in the RecyclerView
         * @param data    all the update data content
         */
        public abstract void onBindView(ARCEditorAdapter adapter, int pos, List<Brick> data);

    }

    /**
     * Invariant of src: the header is at index 0 when hasHeader is set, and the footer is last
     * when hasFooter is set.
     */
    public static class ARCEditorAdapter extends Adapter<ARCEditorViewHolder> {

        private ARCEditorView arcEditorView;

        /**
         * The source data of the adapter, default values are an empty <code>LinkedList</code>
         * object.
         */
        private List<Brick> src = new LinkedList<>();

        /**
         * The header request check of the adapter, default values are false
         */
        private boolean hasHeader = false;

        /**
         * The footer request check of the adapter, default values are false
         */
        private boolean hasFooter = false;

        /**
         * Maps each view type to a brick that can create its view holder
         */
        private Map<Integer, Brick> viewTypeCache = new Hashtable<>();

        /**
         * configuration instance of <code>ARCEditorConfiguration</code>
         *
         * @see ARCEditorConfiguration
         */
        private ARCEditorConfiguration configuration;

        /**
         * <p>Adds the specified object at the end of of the <code>ARCEditorAdapter</code>.
         * <p>
         * <div class="warning">If <code>ARCEditorAdapter.hasFooter</code> true the Footer will
         * be placed on the last.</div>
         *
         * @param brick instance of <code>Brick</code> object
         */
        void add(Brick brick) {
            // getItemCount() - 1 is the footer's index, so the new brick goes just before it and
            // the footer stays last.
            if (hasFooter) {
                src.add(getItemCount() - 1, brick);
            } else {
                src.add(brick);
            }
            notifyDataSetChanged();
        }

        /**
         * <p>Appends all of the elements to the end of the <code>ARCEditorAdapter</code>.
         * <p>
         * <div class="warning">If <code>ARCEditorAdapter.hasFooter</code> true the Footer will
         * be placed on the last.</div>
         *
         * @param bricks contain collection of primitives that are to be added to the list
         * @see #add(Brick)
         */
        void addAll(List<Brick> bricks) {
            // The footer is taken off, the new bricks appended, then the footer put back last.
            Brick footerBrick = null;
            if (hasFooter) {
                footerBrick = src.get(src.size() - 1);
                src.remove(footerBrick);
            }
            src.addAll(bricks);
            if (footerBrick != null) {
                src.add(footerBrick);
            }
            notifyDataSetChanged();
        }

        /**
         * <p>Add a brick as a footer to the <code>ARCEditorAdapter</code>, unless one is
         * already present.
         * <p>
         * <div class="warning">It is the last item in the <code>src</code>.</div>
         *
         * @param brick instance of <code>FooterBrick</code> use as the footer object
         * @see FooterBrick
         */
        void addFooter(FooterBrick brick) {
            // A second footer is ignored; the first stays.
            if (hasFooter) {
                return;
            }
            // Appended at the current end.
            src.add(brick);
            hasFooter = true;
            notifyDataSetChanged();
        }

        /**
         * <p>Add a brick as a header to the <code>ARCEditorAdapter</code>, unless one is
         * already present.
         * <p>
         * <div class="warning">It is the first item in the <code>src</code>.</div>
         *
         * @param brick instance of <code>HeaderBrick</code> for header object.
         * @see HeaderBrick
         */
        void addHeader(HeaderBrick brick) {
            // A second header is ignored; the first stays.
            if (hasHeader) {
                return;
            }
            // Index 0 keeps the header before all other bricks.
            src.add(0, brick);
            hasHeader = true;
            notifyDataSetChanged();
        }

        /**
         * Removes all of the objects, including header and footer, of the <code>Adapter</code>.
         */
        void clearAll() {
            src.clear();
            // Flags reset together with the list, so they never describe bricks that are gone.
            hasHeader = false;
            hasFooter = false;
            notifyDataSetChanged();
        }

        /**
         * Get parent <code>ARCEditorView</code>
         *
         * @return <code>ARCEditorView</code> parent
         */
        public ARCEditorView getArcEditorView() {
            return arcEditorView;
        }

        /**
         * Get data count
         *
         * @return the data size
         */
        @Override
        public int getItemCount() {
            return src.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The first brick seen for each type is stored and later used as the factory in
            // onCreateViewHolder.
            Brick brick = src.get(position);
            final int viewType = brick.getType();
            // Only the first brick per type is kept; later bricks of the same type do not replace
            // it.
            if (!viewTypeCache.containsKey(viewType)) {
                viewTypeCache.put(viewType, brick);
            }
            return viewType;
        }

        @Override
        public void onBindViewHolder(ARCEditorViewHolder holder, int position) {

            // Order: the brick's pre-bind, then the holder binds, then the brick's post-bind, and
            // the configured callback last so it sees the finished view.
            src.get(position).onPreBindView(holder);
            holder.onBindView(this, position, src);
            src.get(position).onPostBindView(holder);


            // Both the configuration and its callback are optional.
            if (configuration != null && configuration.getOnPostBindView() != null) {
                configuration.getOnPostBindView().onPostBindView(position, holder.itemView, src.get(position));
            }

        }

        /**
         * Called when RecyclerView needs a new {@link ViewHolder} of the given type to represent
         * an item. <br>
         *
         * @see #getItemViewType(int)
         * @see ViewHolder
         */
        @Override
        public ARCEditorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // A type never reported by getItemViewType has no factory brick, and null is returned.
            if (!viewTypeCache.containsKey(viewType)) {
                return null;
            }
            Brick factoryBrick = viewTypeCache.get(viewType);
            ARCEditorViewHolder holder = factoryBrick.onCreateViewHolder(configuration, parent);
            // Set-up runs once per holder, right after creation and before any bind.
            holder.onInitializeView(configuration, parent);
            return holder;
        }

        /**
         * <p>Removes a brick from the <code>ARCEditorAdapter</code> based on the passed through
         * position. Positions outside the data are ignored.
         *
         * @param position position in the adapter.
         */
        void removeBrick(int position) {
            // Negative or past-the-end positions leave src unchanged.
            if (position < 0 || position >= getItemCount()) {
                return;
            }
            Brick brick = src.get(position);
            // Removing a StaticBrick clears hasHeader.
            if (brick instanceof StaticBrick) {
                hasHeader = false;
            }
            src.remove(position);
        }

        /**
         * Sets configuration for use as post binding view in <code>ARCEditorView</code>
         * instance.
         *
         * @param configuration instance of object
         * @see ARCEditorConfiguration
         * @see #onBindViewHolder(ARCEditorViewHolder, int)
         */
        public void setConfiguration(ARCEditorConfiguration configuration) {
            this.configuration = configuration;
        }

        /**
         * <p>The bricks of the <code>ARCEditorView</code> contains space-less markup string in
         * the form of HTML. Static bricks are skipped.
         *
         * @return html page as string
         */
        public String toHtml() {
            // Every result is wrapped in one div. An empty adapter gives just the opening and
            // closing tags.
            StringBuilder stringBuilder = new StringBuilder("<div class=\"view-body\">");
            for (Brick brick : src) {
                // Static bricks add no markup.
                if (brick instanceof StaticBrick) {
                    continue;
                }
                stringBuilder.append(brick.toHtml());
            }
            stringBuilder.append("</div>");
            return stringBuilder.toString();
        }

        /**
         * Initialise Class with its parent view
         *
         * @param editorView the <code>ARCEditorView</code> parent
         */
        public ARCEditorAdapter(ARCEditorView editorView) {
            // Back-reference returned by getArcEditorView().
            this.arcEditorView = editorView;
        }
    }
}
