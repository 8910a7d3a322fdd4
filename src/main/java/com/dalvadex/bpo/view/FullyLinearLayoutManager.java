package com.dalvadex.bpo.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * A LinearLayoutManager that measures every item, so a wrap_content RecyclerView (for example a
 * horizontal strip inside a list header) takes the full size of its content.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

	public FullyLinearLayoutManager(Context context) {
		super(context);
	}

	@Override
	public boolean isAutoMeasureEnabled() {
		// RecyclerView then calls onMeasure below instead of its own measuring.
		return false;
	}

	@Override
	public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
		int width = 0;
		int height = 0;
		int count = state.getItemCount();
		for (int i = 0; i < count; i++) {
			View child = recycler.getViewForPosition(i);
			RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) child.getLayoutParams();
			int cw = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), p.width);
			int ch = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), p.height);
			child.measure(cw, ch);
			int w = child.getMeasuredWidth() + p.leftMargin + p.rightMargin;
			int h = child.getMeasuredHeight() + p.topMargin + p.bottomMargin;
			recycler.recycleView(child);
			// Sizes add up along the orientation; across it the largest item wins.
			if (getOrientation() == HORIZONTAL) {
				width += w;
				height = Math.max(height, h);
			} else {
				height += h;
				width = Math.max(width, w);
			}
		}
		width += getPaddingLeft() + getPaddingRight();
		height += getPaddingTop() + getPaddingBottom();
		if (View.MeasureSpec.getMode(widthSpec) == View.MeasureSpec.EXACTLY) {
			width = View.MeasureSpec.getSize(widthSpec);
		}
		if (View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.EXACTLY) {
			height = View.MeasureSpec.getSize(heightSpec);
		}
		setMeasuredDimension(width, height);
	}
}
