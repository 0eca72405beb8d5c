package config;

/**
 * Settings are held in one lazily created instance. The limit is the highest level RavLog writes,
 * and 5 lets every level through.
 */
public class AppConfig {

	private static AppConfig instance = null;
	
	public static boolean enabled = false;
	private boolean initialized;
	private int limit;
	private String key = "YOUR_API_KEY";
	
	private AppConfig() {
		limit = 5;
		initialized = true;
	}

	public static String getAlias() {
		return null;
	}
	
	public static String getKey() {
		return getInstance().key;
	}
	
	public static boolean isAvailable() {
		return true;
	}
	
	private static AppConfig getInstance() {
		if( instance == null ) {
			instance = new AppConfig();
		}
		return instance;
	}
	
	public static int getLimit() {
		return getInstance().limit;
	}
	
	public static boolean isUninitialized() {
		return !getInstance().initialized;
	}
	
}
