package app.vectordrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;

/**
 * Drawable that draws through a platform VectorDrawable delegate, as VectorConstantState makes it.
 */
class VectorDrawableCompat extends Drawable {

	VectorDrawable delegate;

	/**
	 * Scales the colour's own alpha by alpha (0 to 1), e.g. 0x80ff0000 with 0.5 gives 0x40ff0000.
	 */
	static int applyAlpha(int color, float alpha) {
		int alphaBytes = Color.alpha(color);
		color &= 0x00FFFFFF;
		color |= ((int) (alphaBytes * alpha)) << 24;
		return color;
	}

	@Override
	public void draw(Canvas canvas) {
		delegate.draw(canvas);
	}

	@Override
	public void setAlpha(int alpha) {
		delegate.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		delegate.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return delegate.getOpacity();
	}
}
