/*
 * Keeps the selection as two fractions of the absolute range and converts them both ways: to
 * pixels for drawing and hit testing, and to rounded Integers for callers. A touch picks a thumb
 * on down, moves it through trackTouch on down, move and up, and releases it on up or cancel;
 * trackTouch clamps the value and notifies the listener. Both ends are inset by the thumb radius
 * so the circles stay inside the view.
 */
package com.dalvetra.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs selecting a range between an absolute minimum and maximum. A touch takes
 * the nearer thumb to the finger and drags it; the minimum thumb never passes the maximum one.
 * The listener hears of every change the user makes, not of the set*Value calls.
 */
public class RangeSeekBar<T extends Number> extends View {

	/**
	 * Called while the user drags a thumb, with the selected values.
	 */
	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	/**
	 * The thumb that the current gesture drags; NONE between gestures.
	 */
	private static final int NONE = 0, MIN_THUMB = 1, MAX_THUMB = 2;
	private static final int LINE_COLOR = Color.GRAY;
	/**
	 * Opaque ARGB colour for the selected segment and both thumbs.
	 */
	private static final int RANGE_COLOR = 0xFF33B5E5;

	/**
	 * Held as doubles so any Number type can be compared and scaled.
	 */
	private final double absMin, absMax;
	// Selected values as fractions 0..1 of the absolute range.
	private double normalizedMin = 0d, normalizedMax = 1d;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density, thumbRadius, lineHeight;
	/**
	 * Set on ACTION_DOWN and reset on up or cancel; it also enlarges the thumb as drawn.
	 */
	private int pressedThumb = NONE;
	private OnRangeSeekBarChangeListener<T> listener;

	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
		super(context);
		this.absMin = absoluteMinValue.doubleValue();
		this.absMax = absoluteMaxValue.doubleValue();
		density = getResources().getDisplayMetrics().density;
		// 12dp and 4dp converted to pixels: at density 2 these are 24 and 8.
		thumbRadius = 12 * density;
		lineHeight = 4 * density;
		setFocusable(true);
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	public T getSelectedMinValue() {
		return toValue(normalizedMin);
	}

	public T getSelectedMaxValue() {
		return toValue(normalizedMax);
	}

	/**
	 * Clamped to the absolute range. A minimum above the selected maximum takes the maximum with it.
	 */
	public void setSelectedMinValue(T value) {
		normalizedMin = toNormalized(value);
		// With a selection of 0.3 to 0.5, setting the minimum to 0.7 gives 0.7 to 0.7.
		normalizedMax = Math.max(normalizedMax, normalizedMin);
		invalidate();
	}

	/**
	 * Clamped to the absolute range. A maximum below the selected minimum takes the minimum with it.
	 */
	public void setSelectedMaxValue(T value) {
		normalizedMax = toNormalized(value);
		// With a selection of 0.4 to 0.8, setting the maximum to 0.2 gives 0.2 to 0.2.
		normalizedMin = Math.min(normalizedMin, normalizedMax);
		invalidate();
	}

	private double toNormalized(T value) {
		// A zero-width range maps every value to 0, avoiding a division by zero.
		if (absMax == absMin) {
			return 0d;
		}
		// For an absolute range of 18 to 60, the value 39 gives (39 - 18) / 42 = 0.5; values
		// outside the range clamp to 0 or 1.
		return Math.max(0d, Math.min(1d, (value.doubleValue() - absMin) / (absMax - absMin)));
	}

	/**
	 * Rounds to the nearest whole value: for 18 to 60, 0.51 gives 39.42, which rounds to 39.
	 * Whatever T is, the result is an Integer.
	 */
	@SuppressWarnings("unchecked")
	private T toValue(double normalized) {
		// Only RangeSeekBar<Integer> is used.
		return (T) Integer.valueOf((int) Math.round(absMin + normalized * (absMax - absMin)));
	}

	private float toScreenX(double normalized) {
		// Maps 0 to thumbRadius and 1 to the width minus thumbRadius; with width 224 and radius
		// 12, 0.5 gives 12 + 0.5 × 200 = 112.
		return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
	}

	private double toNormalizedX(float x) {
		float usable = getWidth() - 2 * thumbRadius;
		// Before layout, or when the view is narrower than two thumbs, every touch maps to 0.
		if (usable <= 0) {
			return 0d;
		}
		// Touches beyond either inset clamp to the nearest end.
		return Math.max(0d, Math.min(1d, (x - thumbRadius) / usable));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An unbounded width falls back to 200dp; otherwise the given size is used, even under
		// AT_MOST.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? (int) (200 * density) : MeasureSpec.getSize(widthMeasureSpec);
		// The preferred height is one thumb's diameter plus 8dp, which resolveSize fits to the
		// parent's limits.
		int height = resolveSize((int) (2 * thumbRadius + 8 * density), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		float minX = toScreenX(normalizedMin);
		float maxX = toScreenX(normalizedMax);

		paint.setColor(LINE_COLOR);
		// The grey track spans the whole usable width, and the coloured range is drawn on top of
		// it.
		canvas.drawRect(thumbRadius, centerY - lineHeight / 2, getWidth() - thumbRadius,
				centerY + lineHeight / 2, paint);
		paint.setColor(RANGE_COLOR);
		canvas.drawRect(minX, centerY - lineHeight / 2, maxX, centerY + lineHeight / 2, paint);
		// A pressed thumb is drawn at full radius and an idle one at 80% of it.
		canvas.drawCircle(minX, centerY, pressedThumb == MIN_THUMB ? thumbRadius : thumbRadius * 0.8f, paint);
		canvas.drawCircle(maxX, centerY, pressedThumb == MAX_THUMB ? thumbRadius : thumbRadius * 0.8f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false while disabled lets the touch go to other views.
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			float toMin = Math.abs(x - toScreenX(normalizedMin));
			float toMax = Math.abs(x - toScreenX(normalizedMax));
			// Thumbs on the same spot part according to the side the finger is on.
			if (toMin == toMax) {
				// With both thumbs at x = 100, a touch at 90 takes the minimum thumb, and a touch
				// at 100 or 110 takes the maximum.
				pressedThumb = x < toScreenX(normalizedMin) ? MIN_THUMB : MAX_THUMB;
			} else {
				// Otherwise the nearer thumb wins: with the minimum at 50 and the maximum at 150,
				// a touch at 90 takes the minimum (40 against 60).
				pressedThumb = toMin < toMax ? MIN_THUMB : MAX_THUMB;
			}
			setPressed(true);
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the drag; the request is released on
				// up or cancel.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// The thumb jumps to the finger on touch down, not only once it moves.
			trackTouch(x);
			break;
		case MotionEvent.ACTION_MOVE:
			trackTouch(x);
			break;
		case MotionEvent.ACTION_UP:
			// The final position is applied before the pressed state is cleared.
			trackTouch(x);
			// fall through
		case MotionEvent.ACTION_CANCEL:
			pressedThumb = NONE;
			setPressed(false);
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			invalidate();
			break;
		default:
			break;
		}
		// Consumes every event while enabled, so the move and up events keep arriving.
		return true;
	}

	private void trackTouch(float x) {
		if (pressedThumb == NONE) {
			return;
		}
		double normalized = toNormalizedX(x);
		if (pressedThumb == MIN_THUMB) {
			// Each thumb is clamped against the other, so the minimum never exceeds the maximum
			// during a drag.
			normalizedMin = Math.min(normalized, normalizedMax);
		} else {
			normalizedMax = Math.max(normalized, normalizedMin);
		}
		invalidate();
		if (listener != null) {
			// Fires on every down, move and up, even when the value has not changed.
			listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
		}
	}
}
