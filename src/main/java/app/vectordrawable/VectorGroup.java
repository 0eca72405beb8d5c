package app.vectordrawable;

import android.graphics.Matrix;
import android.support.v4.util.ArrayMap;

import java.util.ArrayList;

/**
 * A group of the vector tree: its own transform (pivotMatrix), the transform stacked with its
 * parents' while drawing (localMatrix), and its children, groups and paths in drawing order.
 */
class VectorGroup {
	final Matrix localMatrix = new Matrix();
	final Matrix pivotMatrix = new Matrix();
	final ArrayList<Object> children = new ArrayList<Object>();
	String name = null;

	VectorGroup() {
	}

	/**
	 * Deep copy; every named group and path of the copy is put into namedChildren.
	 */
	VectorGroup(VectorGroup copy, ArrayMap<String, Object> namedChildren) {
		pivotMatrix.set(copy.pivotMatrix);
		name = copy.name;
		if (name != null) {
			namedChildren.put(name, this);
		}
		for (Object child : copy.children) {
			Object childCopy;
			if (child instanceof VectorGroup) {
				childCopy = new VectorGroup((VectorGroup) child, namedChildren);
			} else if (child instanceof VectorFullPath) {
				childCopy = new VectorFullPath((VectorFullPath) child);
			} else {
				childCopy = new VectorPath((VectorPath) child);
			}
			children.add(childCopy);
			if (childCopy instanceof VectorPath && ((VectorPath) childCopy).name != null) {
				namedChildren.put(((VectorPath) childCopy).name, childCopy);
			}
		}
	}
}
