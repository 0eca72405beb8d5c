package app.vectordrawable;

import android.graphics.Path;

/**
 * A path of the vector tree in viewport units. A plain VectorPath clips what is drawn after it;
 * VectorFullPath is filled and stroked.
 */
class VectorPath {
	final Path path = new Path();
	String name = null;

	VectorPath() {
	}

	VectorPath(VectorPath copy) {
		path.set(copy.path);
		name = copy.name;
	}

	/**
	 * Replaces out's contents with this path.
	 */
	void toPath(Path out) {
		out.set(path);
	}

	boolean isClipPath() {
		return true;
	}
}
