// Stand-in for the android-swipelistview library's (47 Degrees) SwipeListView: a small working
// replacement written from the app's calls, not the library's code. A ListView whose rows have a
// front view (id "front") lying over a back view (id "back"), both found by name through
// getResources().getIdentifier, so it reads no XML attributes of its own.
//  - Tap on a row's front view: listener.onClickFrontView(position). Tap on the uncovered back
//    view of an open row: listener.onClickBackView(position). A row click that reaches the list
//    itself (a row without a front view, or performItemClick) also counts as a front tap.
//  - Right swipe (down, move right more than the touch slop and more than vertically, up): the
//    front view follows the finger; on release it slides open if dragged at least half way,
//    otherwise back. Open means translated right by (row width - offset right), so offsetRight
//    pixels of the front view stay in sight, as in the library. A left swipe closes an open row.
//  - closeAnimate(position) slides an open row's front view back to 0.
//  Slides take the animation time (set by setAnimationTime). When the adapter's data change,
//  every row is closed and listener.onListChanged() is called.
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

public class SwipeListView extends ListView {

	public static final int SWIPE_MODE_RIGHT = 2;
	public static final int SWIPE_ACTION_REVEAL = 0;

	private final int frontId;
	private final int backId;
	private final int touchSlop;

	private BaseSwipeListViewListener listener;
	private int swipeMode = SWIPE_MODE_RIGHT;
	private int swipeActionRight = SWIPE_ACTION_REVEAL;
	private float offsetRight;
	private long animationTime;

	/** Positions of the rows that are open. */
	private final Set<Integer> openRows = new HashSet<Integer>();
	/** Front views being slid by an animation; layout leaves their offset alone. */
	private final Set<View> sliding = new HashSet<View>();

	private ListAdapter observedAdapter;
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			listChanged();
		}

		@Override
		public void onInvalidated() {
			listChanged();
		}
	};

	// The gesture being followed.
	private float downX;
	private float downY;
	private int downPosition = INVALID_POSITION;
	private View dragFront;
	private float dragStart;
	private boolean dragging;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		String pkg = context.getPackageName();
		frontId = getResources().getIdentifier("front", "id", pkg);
		backId = getResources().getIdentifier("back", "id", pkg);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		animationTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		this.listener = listener;
	}

	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
	}

	public void setSwipeActionRight(int swipeActionRight) {
		this.swipeActionRight = swipeActionRight;
	}

	/** Pixels of the front view left in sight when a row is open. */
	public void setOffsetRight(float offsetRight) {
		this.offsetRight = offsetRight;
	}

	public void setAnimationTime(long animationTime) {
		this.animationTime = animationTime;
	}

	/** The app always passes false: a long press opens no row. */
	public void setSwipeOpenOnLongPress(boolean openOnLongPress) {
	}

	/** Slides an open row closed. */
	public void closeAnimate(int position) {
		if (!openRows.remove(position)) {
			return;
		}
		if (listener != null) {
			listener.onStartClose(position, true);
		}
		View front = frontAt(position);
		if (front != null) {
			slide(front, position, false);
		} else if (listener != null) {
			listener.onClosed(position, true);
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (observedAdapter != null) {
			observedAdapter.unregisterDataSetObserver(dataObserver);
		}
		openRows.clear();
		super.setAdapter(adapter);
		observedAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			View row = getChildAt(i);
			View front = frontId != 0 ? row.findViewById(frontId) : null;
			if (front == null) {
				continue;
			}
			front.setOnClickListener(frontClick);
			View back = backId != 0 ? row.findViewById(backId) : null;
			if (back != null) {
				back.setOnClickListener(backClick);
			}
			if (front != dragFront && !sliding.contains(front)) {
				front.setTranslationX(openRows.contains(first + i) ? openOffset(front) : 0f);
			}
		}
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		boolean handled = super.performItemClick(view, position, id);
		if (listener != null) {
			listener.onClickFrontView(position);
			return true;
		}
		return handled;
	}

	/** Lets a parent such as a ViewPager leave a sideways drag that opens or closes a row to it. */
	@Override
	public boolean canScrollHorizontally(int direction) {
		if (downPosition != INVALID_POSITION && swipeEnabled()) {
			boolean open = openRows.contains(downPosition);
			if ((direction < 0 && !open) || (direction > 0 && open)) {
				return true;
			}
		}
		return super.canScrollHorizontally(direction);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startGesture(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging || startDragIfSwiped(ev)) {
				return true;
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			startGesture(ev);
		} else if (action == MotionEvent.ACTION_MOVE && !dragging) {
			startDragIfSwiped(ev);
		}
		if (!dragging) {
			return super.onTouchEvent(ev);
		}
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			float x = Math.max(0f, Math.min(openOffset(dragFront),
					dragStart + ev.getX() - downX));
			dragFront.setTranslationX(x);
			if (listener != null) {
				listener.onMove(downPosition, x);
			}
			break;
		case MotionEvent.ACTION_UP:
			endDrag(dragFront.getTranslationX() >= openOffset(dragFront) / 2f);
			break;
		case MotionEvent.ACTION_CANCEL:
			endDrag(openRows.contains(downPosition));
			break;
		default:
			break;
		}
		return true;
	}

	private void startGesture(MotionEvent ev) {
		if (dragging) {
			// The last gesture never ended: put its row back where it was.
			endDrag(openRows.contains(downPosition));
		}
		downX = ev.getX();
		downY = ev.getY();
		downPosition = pointToPosition((int) downX, (int) downY);
		dragging = false;
		dragFront = null;
	}

	/** Starts dragging the touched row's front view once the finger has moved far enough sideways. */
	private boolean startDragIfSwiped(MotionEvent ev) {
		if (downPosition == INVALID_POSITION || !swipeEnabled()) {
			return false;
		}
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
			return false;
		}
		boolean open = openRows.contains(downPosition);
		if ((dx > 0) == open) {
			return false;
		}
		View front = frontAt(downPosition);
		if (front == null) {
			return false;
		}
		dragging = true;
		dragFront = front;
		dragStart = front.getTranslationX();
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// Drop the list's own pending tap or press for this gesture.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		if (listener != null) {
			if (open) {
				listener.onStartClose(downPosition, true);
			} else {
				listener.onStartOpen(downPosition, swipeActionRight, true);
			}
		}
		return true;
	}

	private void endDrag(boolean open) {
		boolean wasOpen = openRows.contains(downPosition);
		View front = dragFront;
		dragging = false;
		dragFront = null;
		if (open) {
			openRows.add(downPosition);
		} else {
			openRows.remove(downPosition);
			if (wasOpen == open && listener != null) {
				// A drag that started opening and fell back: report the row closing.
				listener.onStartClose(downPosition, true);
			}
		}
		slide(front, downPosition, open);
	}

	private boolean swipeEnabled() {
		// Any other mode or action turns swiping off, where the library can also swipe left or
		// both ways and can dismiss or check rows.
		return swipeMode == SWIPE_MODE_RIGHT && swipeActionRight == SWIPE_ACTION_REVEAL;
	}

	private View frontAt(int position) {
		View row = getChildAt(position - getFirstVisiblePosition());
		if (row == null || frontId == 0) {
			return null;
		}
		return row.findViewById(frontId);
	}

	/** How far right an open row's front view sits. */
	private float openOffset(View front) {
		return Math.max(0f, front.getWidth() - offsetRight);
	}

	private void slide(final View front, final int position, final boolean open) {
		sliding.add(front);
		front.animate().translationX(open ? openOffset(front) : 0f).setDuration(animationTime)
				.withEndAction(new Runnable() {
					@Override
					public void run() {
						sliding.remove(front);
						if (listener != null) {
							if (open) {
								listener.onOpened(position, true);
							} else {
								listener.onClosed(position, true);
							}
						}
						// Puts every row back in line with the open rows, should the data have
						// changed while this one was sliding.
						requestLayout();
					}
				});
	}

	private void listChanged() {
		openRows.clear();
		if (listener != null) {
			listener.onListChanged();
		}
	}

	private final View.OnClickListener frontClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = getPositionForView(v);
			if (position != INVALID_POSITION && listener != null) {
				listener.onClickFrontView(position);
			}
		}
	};

	private final View.OnClickListener backClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = getPositionForView(v);
			if (position != INVALID_POSITION && listener != null) {
				listener.onClickBackView(position);
			}
		}
	};
}
