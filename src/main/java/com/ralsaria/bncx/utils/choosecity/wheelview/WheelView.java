/*
 * Draws a vertical picker from a WheelViewAdapter, with the current index and a pixel offset as
 * its only scroll state. Drags go through the GestureDetector to doScroll, which turns the offset
 * into whole-item steps and moves currentItem. Flings and the final settle both run animationStep
 * on the main thread, which feeds each Scroller advance into doScroll. The justifying flag tells a
 * finished animation whether it was the fling, which then settles, or the settle, which then ends.
 */
package com.ralsaria.bncx.utils.choosecity.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.ralsaria.bncx.utils.choosecity.wheelview.adapter.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * A vertical wheel of the adapter's items with the current item in the middle, between two lines,
 * and visibleItems rows in all. Dragging or flinging moves the items; the item that comes to the
 * middle becomes current (changing listeners hear of each change) and the wheel settles on a whole
 * item.
 */
public class WheelView extends View {

	/**
	 * Length of the settle animation in milliseconds; FRAME_TIME is the delay between animation
	 * frames, roughly 60 per second.
	 */
	private static final int SCROLL_DURATION = 400;
	private static final int FRAME_TIME = 16;
	private static final int DEF_ITEM_HEIGHT_DP = 36;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private int itemHeight = 0;
	/**
	 * How far, in pixels, the items are moved down from where the current item sits centred.
	 */
	private int scrollingOffset = 0;
	/**
	 * True while the settle started by justify runs, so its end finishes scrolling instead of
	 * settling again.
	 */
	private boolean justifying;
	/**
	 * The Scroller's Y at the previous frame; every animation starts at 0, so this is reset to 0
	 * before one starts.
	 */
	private int lastScrollY;

	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final Handler animationHandler = new Handler(Looper.getMainLooper());
	/**
	 * Parent for the item views, which are drawn by this view and never attached.
	 */
	private final FrameLayout itemsParent;
	private final SparseArray<View> itemViews = new SparseArray<View>();
	private final Paint linePaint = new Paint();

	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		itemsParent = new FrameLayout(context);
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	/**
	 * Shows another adapter's items. A current item beyond the new items becomes the last one.
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		viewAdapter = adapter;
		// For example, current item 9 and a new adapter of 4 items gives item 3; an empty adapter
		// gives 0.
		if (viewAdapter != null && currentItem >= viewAdapter.getItemsCount()) {
			currentItem = Math.max(0, viewAdapter.getItemsCount() - 1);
		}
		itemViews.clear();
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	/**
	 * Makes the item at index current at once; an index outside the items is ignored.
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
			return;
		}
		scrollingOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/**
	 * Tells every changing listener the old and new index, in the order they were added; an
	 * unchanged index notifies nobody, and one doScroll step that skips several rows reports one
	 * change.
	 */
	private void changeCurrentItem(int index) {
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	private View getItemView(int index) {
		View view = itemViews.get(index);
		if (view == null) {
			// Asks the adapter with no view to reuse, so each index gets its own view, kept until
			// the adapter changes.
			view = viewAdapter.getItem(index, null, itemsParent);
			itemViews.put(index, view);
		}
		return view;
	}

	private int getItemHeight() {
		// Measures item 0 once at its natural size and caches it; every row is drawn at that
		// height.
		if (itemHeight == 0 && viewAdapter != null && viewAdapter.getItemsCount() > 0) {
			View view = getItemView(0);
			int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			view.measure(unspecified, unspecified);
			itemHeight = view.getMeasuredHeight();
		}
		// No items or a measured 0 falls back to 36dp, e.g. 108 pixels at density 3.
		return itemHeight > 0 ? itemHeight : (int) (DEF_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For example 5 visible rows of 100 pixels with no padding ask for 500 pixels; resolveSize
		// still lets the parent's limits win.
		int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		int h = getItemHeight();
		int width = getWidth();
		int centerTop = (getHeight() - h) / 2;
		// One extra row beyond each half so rows sliding in at the edges are drawn: 5 visible
		// items draw indexes current-3 to current+3.
		int half = visibleItems / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			if (i < 0 || i >= count) {
				continue;
			}
			View view = getItemView(i);
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			// Item views are never attached, so they are measured and laid out here by hand before
			// each draw.
			view.layout(0, 0, width, h);
			canvas.save();
			// Row i sits (i - currentItem) rows from the middle row, shifted by the scroll offset.
			canvas.translate(0, centerTop + (i - currentItem) * h + scrollingOffset);
			view.draw(canvas);
			canvas.restore();
		}
		canvas.drawLine(0, centerTop, width, centerTop, linePaint);
		canvas.drawLine(0, centerTop + h, width, centerTop + h, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) {
			return true;
		}
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// A touch stops a running fling or settle where it is.
			stopAnimation();
		}
		gestureDetector.onTouchEvent(event);
		// When this gesture started no fling the wheel settles now; after a fling, animationStep
		// settles once the fling ends.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			justify();
		}
		return true;
	}

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true on down is what lets the detector report the later scrolls and
			// flings.
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceY is positive when the finger moves up, so it is negated and the items
			// follow the finger.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			lastScrollY = 0;
			// Starts from 0 with half the int range each way, so in practice only doScroll
			// stopping at the first or last item bounds it.
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
			animationHandler.post(animationStep);
			return true;
		}
	};

	/**
	 * One frame of a fling or of settling: moves by what the scroller advanced since the last one.
	 */
	private final Runnable animationStep = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			int delta = currY - lastScrollY;
			lastScrollY = currY;
			if (delta != 0 && !doScroll(delta)) {
				// A fling has reached the first or last item.
				scroller.forceFinished(true);
				more = false;
			}
			if (more) {
				animationHandler.postDelayed(this, FRAME_TIME);
			} else if (justifying) {
				finishScrolling();
			} else {
				justify();
			}
		}
	};

	/**
	 * Moves the items down by delta pixels (up when negative), making current the item that comes to
	 * the middle. Returns false when the first or last item stops the move.
	 */
	private boolean doScroll(int delta) {
		int count = viewAdapter.getItemsCount();
		if (count == 0) {
			return false;
		}
		int h = getItemHeight();
		scrollingOffset += delta;
		// Integer division counts whole rows passed: with 100-pixel rows, current 5 and offset
		// 130, pos is 4 and the offset becomes 30.
		int pos = currentItem - scrollingOffset / h;
		pos = Math.max(0, Math.min(count - 1, pos));
		// Keeps the drawing in place: one row nearer the start for currentItem means one row less
		// of offset.
		scrollingOffset -= (currentItem - pos) * h;
		changeCurrentItem(pos);
		boolean moved = true;
		// At the ends the offset may reach half a row past the edge item and no further, e.g. 50
		// pixels with 100-pixel rows.
		if (pos == 0 && scrollingOffset > h / 2) {
			scrollingOffset = h / 2;
			moved = false;
		} else if (pos == count - 1 && scrollingOffset < -h / 2) {
			scrollingOffset = -h / 2;
			moved = false;
		}
		invalidate();
		return moved;
	}

	/**
	 * Settles on the item nearest the middle.
	 */
	private void justify() {
		int h = getItemHeight();
		int delta = -scrollingOffset;
		// Past half a row it moves on to the neighbour: offset 60 of 100 gives delta 40, which
		// doScroll turns into the previous item at offset 0; offset 30 gives -30, back to this
		// item.
		if (scrollingOffset > h / 2 && currentItem > 0) {
			delta = h - scrollingOffset;
		} else if (scrollingOffset < -h / 2 && currentItem < viewAdapter.getItemsCount() - 1) {
			delta = -h - scrollingOffset;
		}
		if (delta == 0) {
			finishScrolling();
			return;
		}
		justifying = true;
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, delta, SCROLL_DURATION);
		animationHandler.post(animationStep);
	}

	private void stopAnimation() {
		scroller.forceFinished(true);
		animationHandler.removeCallbacks(animationStep);
		justifying = false;
	}

	private void finishScrolling() {
		justifying = false;
		invalidate();
	}
}
