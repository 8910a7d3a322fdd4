/*
 * Places its children in rows from left to right, 6dp apart both within and between rows.
 * setAdapter builds every child once from the adapter. onMeasure runs the same wrap rule as
 * onLayout to add up the rows' heights, and onLayout then positions each child on its row. Gone
 * children are skipped in both passes.
 */
package com.dalvadex.bpo.view.tagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A flow layout of tag chips: the adapter's views are placed left to right and wrap onto a new
 * line when the width runs out.
 */
public class TagFlowLayout extends ViewGroup {

	private int spacing;

	public TagFlowLayout(Context context) {
		super(context);
		spacing = (int) (6 * context.getResources().getDisplayMetrics().density);
	}

	public TagFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		spacing = (int) (6 * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Replaces the chips with one view per adapter item; null clears the layout.
	 */
	public void setAdapter(ListAdapter adapter) {
		removeAllViews();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				addView(adapter.getView(i, null, this));
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
		int x = 0;
		int lineHeight = 0;
		int height = 0;
		int widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int cw = child.getMeasuredWidth();
			// A chip wraps only when its row already holds one, so a chip wider than maxWidth
			// still gets a row to itself; with an unspecified width nothing wraps.
			if (!unbounded && x > 0 && x + cw > maxWidth) {
				height += lineHeight + spacing;
				x = 0;
				lineHeight = 0;
			}
			// x carries one trailing spacing after each chip, which widest takes off: chips 40 and
			// 50 wide with spacing 6 give x = 102 and widest = 96.
			x += cw + spacing;
			widest = Math.max(widest, x - spacing);
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		height += lineHeight + getPaddingTop() + getPaddingBottom();
		// When unbounded, the width is the widest row plus padding; otherwise it is the offered
		// size, even under AT_MOST.
		int width = unbounded ? widest + getPaddingLeft() + getPaddingRight() : MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			// This is the wrap test of onMeasure shifted by the left padding, so the rows match
			// the measured ones when the laid-out width equals the measured width.
			if (x > getPaddingLeft() && x + cw > maxRight) {
				x = getPaddingLeft();
				y += lineHeight + spacing;
				lineHeight = 0;
			}
			child.layout(x, y, x + cw, y + ch);
			x += cw + spacing;
			lineHeight = Math.max(lineHeight, ch);
		}
	}
}
