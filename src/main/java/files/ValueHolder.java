/*
 * Contract for an object that stores, returns and clears one value.
 */
package files;

public interface ValueHolder {
	public void set(Object o);

	public Object get();

	public void clear();
}
