/*
 * Loads a list page by page as the user scrolls. initFooter adds a hidden, non-selectable footer
 * and makes the view its own scroll listener. onScroll records on every scroll how far the visible
 * rows reach and how many items there are. onScrollStateChanged then starts a load only when a
 * scroll comes to rest with the end in view. A load ends through loadComplete, or by itself when
 * onScroll sees the item count change, so a listener that only appends rows never has to call
 * loadComplete.
 */
package com.ralsaria.bncx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ralsaria.bncx.R;

/**
 * A ListView that asks its ILoadListener for the next page when scrolled to the end. Its footer
 * row, at position datas.size(), shows a loading line while a page loads. Loading ends with
 * loadComplete or when rows arrive; after setCancelLoad(true) no further page is asked for.
 */
public class LoadListView extends ListView implements AbsListView.OnScrollListener {

    public interface ILoadListener {
        void onLoad();
    }

    private View footerContent;
    private ILoadListener loadListener;
    private boolean isLoading;
    private boolean cancelLoad;
    /**
     * Item count when the current load began. Any other count seen in onScroll ends the load,
     * including a drop when the adapter is refilled with fewer rows.
     */
    private int loadingCount;
    /**
     * One past the last visible position, so it equals totalItemCount exactly when the footer,
     * which that count includes, is on screen.
     */
    private int lastVisibleItem;
    private int totalItemCount;

    public LoadListView(Context context) {
        super(context);
        initFooter(context);
    }

    public LoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFooter(context);
    }

    public LoadListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFooter(context);
    }

    private void initFooter(Context context) {
        View footer = LayoutInflater.from(context).inflate(R.layout.load_list_footer, this, false);
        footerContent = footer.findViewById(R.id.load_list_footer_layout);
        footerContent.setVisibility(View.GONE);
        // false makes the footer unselectable, so it never reaches item-click handling. The footer
        // is counted by the list, which is why rows sit at 0..datas.size()-1 and the footer after
        // them.
        addFooterView(footer, null, false);
        // Paging depends on this registration; a later setOnScrollListener call by a caller would
        // replace it and stop all loading.
        setOnScrollListener(this);
    }

    public void setInterface(ILoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setCancelLoad(boolean cancelLoad) {
        this.cancelLoad = cancelLoad;
    }

    public void loadComplete() {
        isLoading = false;
        footerContent.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Example: 10 rows plus the footer give totalItemCount 11, and a screen showing 6 items
        // from position 5 gives 5 + 6 = 11, so a load starts. isLoading blocks a second request
        // while one is open.
        if (scrollState == SCROLL_STATE_IDLE && lastVisibleItem == totalItemCount
                && !isLoading && !cancelLoad && loadListener != null) {
            isLoading = true;
            // Saved before onLoad runs, so even rows appended synchronously inside onLoad show up
            // as a changed count.
            loadingCount = totalItemCount;
            footerContent.setVisibility(View.VISIBLE);
            loadListener.onLoad();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
        // With 11 items at the start of a load, a page of 10 more makes the count 21, which ends
        // the load without loadComplete.
        if (isLoading && totalItemCount != loadingCount) {
            loadComplete();
        }
    }
}
