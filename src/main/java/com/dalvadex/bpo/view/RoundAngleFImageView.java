package com.dalvadex.bpo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn with rounded corners (about 6dp), used for official heads and adverts.
 */
public class RoundAngleFImageView extends ImageView {

	private final Path path = new Path();
	private final RectF rect = new RectF();
	private float radius;

	public RoundAngleFImageView(Context context) {
		super(context);
		init(context);
	}

	public RoundAngleFImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		radius = 6 * context.getResources().getDisplayMetrics().density;
		// clipPath needs a software layer on old hardware-accelerated canvases.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		path.reset();
		rect.set(0, 0, getWidth(), getHeight());
		path.addRoundRect(rect, radius, radius, Path.Direction.CW);
		canvas.clipPath(path);
		super.onDraw(canvas);
	}
}
