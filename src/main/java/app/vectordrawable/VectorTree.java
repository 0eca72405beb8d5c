package app.vectordrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.support.v4.util.ArrayMap;

/**
 * Renders a tree of groups and paths scaled from viewport units to a w by h pixel target. Paths,
 * matrices and paints are reused between draws, so one tree must not be drawn from two threads at
 * once.
 */
class VectorTree {
	private final VectorGroup rootGroup;

	float baseWidth;
	float baseHeight;
	float viewportWidth;
	float viewportHeight;
	private int changingConfigurations;
	Paint strokePaint;
	Paint fillPaint;
	private PathMeasure pathMeasure;
	int rootAlpha;

	String rootName;

	final ArrayMap<String, Object> namedChildren;

	private final Path renderPath;

	private final Path finalPath;

	private final Matrix renderMatrix;

	private static final Matrix IDENTITY_MATRIX = new Matrix();

	public VectorTree() {
		renderMatrix = new Matrix();

		baseWidth = 0;
		baseHeight = 0;
		viewportWidth = 0;
		viewportHeight = 0;
		rootAlpha = 255;
		rootName = null;
		namedChildren = new ArrayMap<>();
		rootGroup = new VectorGroup();
		renderPath = new Path();
		finalPath = new Path();
	}

	/**
	 * Deep-copies the group tree, filling this tree's own namedChildren, so changes to the copy
	 * never reach the original's nodes.
	 */
	public VectorTree(VectorTree copy) {
		renderMatrix = new Matrix();
		namedChildren = new ArrayMap<>();

		// Deep copy for rootGroup and other mutable fields.
		rootGroup = new VectorGroup(copy.rootGroup, namedChildren);
		renderPath = new Path(copy.renderPath);
		finalPath = new Path(copy.finalPath);

		baseHeight = copy.baseHeight;
		baseWidth = copy.baseWidth;
		viewportWidth = copy.viewportWidth;
		viewportHeight = copy.viewportHeight;
		changingConfigurations = copy.changingConfigurations;
		rootAlpha = copy.rootAlpha;
		rootName = copy.rootName;
		if (copy.rootName != null) {
			// Registers the tree itself under the root name so a lookup by that name returns this
			// tree.
			namedChildren.put(copy.rootName, this);
		}
	}

	private static float crossProduct(float x1, float y1, float x2, float y2) {
		return x1 * y2 - y1 * x2;
	}

	/**
	 * Example: a plain scale of 2 on x and 3 on y maps A to (0,3) and B to (2,0). The cross
	 * product is -6, which divided by the larger length 3 gives 2, the smaller axis scale.
	 */
	private float getMatrixScale(Matrix groupStackedMatrix) {
		// Given unit vectors A = (0, 1) and B = (1, 0).
		// After matrix mapping, we got A' and B'. Let theta = the angle b/t A' and B'.
		// Therefore, the final scale we want is min(|A'| * sin(theta), |B'| * sin(theta)),
		// which is (|A'| * |B'| * sin(theta)) / max (|A'|, |B'|);
		// If  max (|A'|, |B'|) = 0, that means either x or y has a scale of 0.
		//
		// For non-skew case, which is most of the cases, matrix scale is computing exactly the
		// scale on x and y axis, and take the minimal of these two.
		// For skew case, an unit square will mapped to a parallelogram. And this function will
		// return the minimal height of the 2 bases.

		float[] unitVectors = new float[]{0, 1, 1, 0};
		groupStackedMatrix.mapVectors(unitVectors);
		float scaleX = (float) Math.hypot(unitVectors[0], unitVectors[1]);
		float scaleY = (float) Math.hypot(unitVectors[2], unitVectors[3]);
		float crossProduct = crossProduct(unitVectors[0], unitVectors[1], unitVectors[2],
				unitVectors[3]);
		float maxScale = Math.max(scaleX, scaleY);

		float finalScale = 0;
		if (maxScale > 0) {
			finalScale = Math.abs(crossProduct) / maxScale;
		}
		return finalScale;
	}

	/**
	 * The group's localMatrix must already hold the stacked parent transforms, which drawGroup
	 * sets before calling here.
	 */
	private void drawPathNode(
			VectorGroup node, VectorPath inputPathNode, Canvas canvas, int w, int h,
			ColorFilter colorFilter) {

		// Viewport to pixel scale, e.g. w = 48 over a viewport width of 24 gives 2.
		final float scaleX = w / viewportWidth;
		final float scaleY = h / viewportHeight;
		final float minScale = Math.min(scaleX, scaleY);
		final Matrix groupStackedMatrix = node.localMatrix;
		// Group transform first, then the viewport scale, so path coordinates stay in viewport
		// units.
		renderMatrix.set(groupStackedMatrix);
		renderMatrix.postScale(scaleX, scaleY);

		final float strokeScale = getMatrixScale(groupStackedMatrix);
		// A degenerate matrix collapses the path to a line or point, so nothing is drawn for it.
		if (strokeScale == 0) {
			return;
		}

		// Extract the path from the element
		inputPathNode.toPath(renderPath);

		final Path path = renderPath;
		finalPath.reset();

		if (inputPathNode.isClipPath()) {
			finalPath.addPath(path, renderMatrix);
			// The clip narrows the canvas for the rest of this group; drawGroup restores it.
			canvas.clipPath(finalPath);
		} else {

			VectorFullPath fullPath = (VectorFullPath) inputPathNode;

			// Apply trimming to the path if needed
			if (fullPath.trimPathStart != 0.0f || fullPath.trimPathEnd != 1.0f) {
				// The offset shifts both ends and the modulo keeps them inside 0 to 1, e.g. start
				// 0.8 plus offset 0.3 gives 0.1.
				float start = (fullPath.trimPathStart + fullPath.trimPathOffset) % 1.0f;
				float end = (fullPath.trimPathEnd + fullPath.trimPathOffset) % 1.0f;

				if (pathMeasure == null) {
					pathMeasure = new PathMeasure();
				}
				pathMeasure.setPath(renderPath, false);

				float len = pathMeasure.getLength();
				start = start * len;
				end = end * len;
				path.reset();
				// A start past the end means the visible part wraps across the path's end, so it
				// is built from two segments.
				if (start > end) {
					pathMeasure.getSegment(start, len, path, true);
					pathMeasure.getSegment(0f, end, path, true);
				} else {
					pathMeasure.getSegment(start, end, path, true);
				}
				path.rLineTo(0, 0);
			}

			finalPath.addPath(path, renderMatrix);

			if (fullPath.fillColor != Color.TRANSPARENT) {
				// Paints are created on first use and shared by all paths. Every property a path
				// relies on must therefore be set on each draw.
				if (fillPaint == null) {
					fillPaint = new Paint();
					fillPaint.setStyle(Paint.Style.FILL);
					fillPaint.setAntiAlias(true);
				}

				final Paint fillPaint = this.fillPaint;
				fillPaint.setColor(VectorDrawableCompat.applyAlpha(fullPath.fillColor, fullPath.fillAlpha));
				fillPaint.setColorFilter(colorFilter);
				canvas.drawPath(finalPath, fillPaint);
			}

			if (fullPath.strokeColor != Color.TRANSPARENT) {
				if (strokePaint == null) {
					strokePaint = new Paint();
					strokePaint.setStyle(Paint.Style.STROKE);
					strokePaint.setAntiAlias(true);
				}

				final Paint strokePaint = this.strokePaint;
				// Join and cap are set only when given, so otherwise they keep whatever the last
				// stroked path set.
				if (fullPath.strokeLineJoin != null) {
					strokePaint.setStrokeJoin(fullPath.strokeLineJoin);
				}

				if (fullPath.strokeLineCap != null) {
					strokePaint.setStrokeCap(fullPath.strokeLineCap);
				}

				strokePaint.setStrokeMiter(fullPath.strokeMiterLimit);
				strokePaint.setColor(VectorDrawableCompat.applyAlpha(fullPath.strokeColor, fullPath.strokeAlpha));
				strokePaint.setColorFilter(colorFilter);

				// Stroke width follows both the smaller viewport scale and the group's own scale.
				final float finalStrokeScale = minScale * strokeScale;
				strokePaint.setStrokeWidth(fullPath.strokeWidth * finalStrokeScale);
				canvas.drawPath(finalPath, strokePaint);
			}
		}
	}

	/**
	 * Preorder walk. Children draw in list order, so later children paint over earlier ones.
	 */
	private void drawGroup(VectorGroup vectorGroup, Matrix currentMatrix,
			Canvas canvas, int w, int h, ColorFilter filter) {
		// Combine the parent matrix with this group's own transform
		vectorGroup.localMatrix.set(currentMatrix);
		// Pre-concatenation applies the group's own transform to its points before the parent's.
		vectorGroup.localMatrix.preConcat(vectorGroup.pivotMatrix);

		// A clip path is local to its group, so the canvas is saved here and restored below.
		canvas.save();
		for (int i = 0; i < vectorGroup.children.size(); i++) {
			Object child = vectorGroup.children.get(i);
			if (child instanceof VectorGroup) {
				VectorGroup childGroup = (VectorGroup) child;
				drawGroup(childGroup, vectorGroup.localMatrix, canvas, w, h, filter);
			} else if (child instanceof VectorPath) {
				drawPathNode(vectorGroup, (VectorPath) child, canvas, w, h, filter);
			}
		}
		canvas.restore();
	}

	public int getAlpha() {
		return rootAlpha;
	}

	public void setAlpha(float alpha) {
		// Truncates, e.g. 0.5 becomes 127.
		setAlpha((int) (255f * alpha));
	}

	public void setAlpha(int alpha) {
		rootAlpha = alpha;
	}

	public void draw(Canvas canvas, int w, int h, ColorFilter filter) {
		// Traverse the tree in preorder to draw.
		drawGroup(rootGroup, IDENTITY_MATRIX, canvas, w, h, filter);
	}

	public float getAlphaFraction() {
		return getAlpha() / 255f;
	}
}
