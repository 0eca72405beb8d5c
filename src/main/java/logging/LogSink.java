package logging;

/**
 * Destination for RavLog output. RavLog only passes levels 1 (Error) to 5 (Verbose).
 */
public interface LogSink {
	
	public abstract void write(int logLevel, String tag, String message); 
				
}
