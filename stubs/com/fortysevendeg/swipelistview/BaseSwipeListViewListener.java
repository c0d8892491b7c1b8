// Stand-in for the android-swipelistview library's (47 Degrees) BaseSwipeListViewListener: the
// events a SwipeListView reports, each doing nothing unless overridden. Plain own code with the
// methods the app overrides.
package com.fortysevendeg.swipelistview;

public class BaseSwipeListViewListener {

	/** A row finished sliding open. */
	public void onOpened(int position, boolean toRight) {
	}

	/** A row finished sliding closed. */
	public void onClosed(int position, boolean fromRight) {
	}

	/** The adapter's data changed; every row was closed. */
	public void onListChanged() {
	}

	/** A row's front view was dragged to offset x. */
	public void onMove(int position, float x) {
	}

	/** A row starts opening. */
	public void onStartOpen(int position, int action, boolean right) {
	}

	/** A row starts closing. */
	public void onStartClose(int position, boolean right) {
	}

	/** A row's front view was tapped. */
	public void onClickFrontView(int position) {
	}

	/** A row's uncovered back view was tapped. */
	public void onClickBackView(int position) {
	}

	/** Rows were dismissed; this replacement never dismisses rows, so it never calls this. */
	public void onDismiss(int[] reverseSortedPositions) {
	}
}
