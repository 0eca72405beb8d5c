/*
 * Holds the paint settings of a drawn path node: colours with their alphas, stroke shape, and a
 * trim range that defaults to the whole path, 0 to 1.
 */
package app.vectordrawable;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * A filled and stroked path; a transparent colour skips its fill or stroke.
 */
class VectorFullPath extends VectorPath {
	int fillColor = Color.TRANSPARENT;
	float fillAlpha = 1.0f;
	int strokeColor = Color.TRANSPARENT;
	float strokeAlpha = 1.0f;
	float strokeWidth = 0;
	float strokeMiterLimit = 4;
	Paint.Join strokeLineJoin = null;
	Paint.Cap strokeLineCap = null;
	float trimPathStart = 0;
	float trimPathEnd = 1;
	float trimPathOffset = 0;

	VectorFullPath() {
	}

	VectorFullPath(VectorFullPath copy) {
		// The superclass copies the path and name; VectorGroup's deep copy calls this for each
		// full path.
		super(copy);
		fillColor = copy.fillColor;
		fillAlpha = copy.fillAlpha;
		strokeColor = copy.strokeColor;
		strokeAlpha = copy.strokeAlpha;
		strokeWidth = copy.strokeWidth;
		strokeMiterLimit = copy.strokeMiterLimit;
		strokeLineJoin = copy.strokeLineJoin;
		strokeLineCap = copy.strokeLineCap;
		trimPathStart = copy.trimPathStart;
		trimPathEnd = copy.trimPathEnd;
		trimPathOffset = copy.trimPathOffset;
	}

	@Override
	boolean isClipPath() {
		return false;
	}
}
