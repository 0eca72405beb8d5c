package util;

/**
 * A class comprised of a key-value pair.
 */
public class KeyValue {
	
	protected String key;
	protected Object value;
	
	public KeyValue( String aKey, Object aValue ) {
		key = aKey;
		value = aValue;
	}
	
	public String getKey() {
		return key;
	}
	
	public Object getValue() {
		return value;
	}
	
	/**
	 * The pair is formatted as "key, value", and a null key or value prints as "null".
	 */
	public String toString() {
		return key + ", " + value;
	}

}
