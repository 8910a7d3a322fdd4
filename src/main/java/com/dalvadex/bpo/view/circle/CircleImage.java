package com.dalvadex.bpo.view.circle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn inside a circle, used for user and room heads.
 */
public class CircleImage extends ImageView {

	private final Path path = new Path();

	public CircleImage(Context context) {
		super(context);
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public CircleImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		// clipPath needs a software layer on old hardware-accelerated canvases.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = Math.min(getWidth(), getHeight()) / 2f;
		path.reset();
		path.addCircle(getWidth() / 2f, getHeight() / 2f, r, Path.Direction.CW);
		canvas.clipPath(path);
		super.onDraw(canvas);
	}
}
