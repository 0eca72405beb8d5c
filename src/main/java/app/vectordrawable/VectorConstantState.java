/*
 * Wraps a platform Drawable.ConstantState so that every drawable it creates is a
 * VectorDrawableCompat whose delegate is the platform VectorDrawable made by the wrapped state.
 * Theme and configuration queries go straight to the wrapped state.
 */
package app.vectordrawable;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;

//
// Wraps a platform ConstantState so that new drawables come back wrapped
//
class VectorConstantState extends Drawable.ConstantState {

	private final Drawable.ConstantState wrappedState;

	public VectorConstantState(Drawable.ConstantState wrappedState) {
		this.wrappedState = wrappedState;
	}

	@Override
	public boolean canApplyTheme() {
		return wrappedState.canApplyTheme();
	}

	@Override
	public int getChangingConfigurations() {
		return wrappedState.getChangingConfigurations();
	}

	@Override
	public Drawable newDrawable() {
		VectorDrawableCompat drawable = new VectorDrawableCompat();
		// The cast requires the wrapped state to produce a VectorDrawable, or it throws
		// ClassCastException; the delegate field is set directly through package access.
		drawable.delegate = (VectorDrawable) this.wrappedState.newDrawable();
		return drawable;
	}

	@Override
	public Drawable newDrawable(Resources res) {
		VectorDrawableCompat drawable = new VectorDrawableCompat();
		drawable.delegate = (VectorDrawable) this.wrappedState.newDrawable(res);
		return drawable;
	}

	@Override
	public Drawable newDrawable(Resources res, Resources.Theme theme) {
		VectorDrawableCompat drawable = new VectorDrawableCompat();
		drawable.delegate = (VectorDrawable) this.wrappedState.newDrawable(res, theme);
		return drawable;
	}
}
