package download;

import app.download.LocalizedError;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Vector;
import listeners.DownloadCallback;
import listeners.RequestListener;

/**
 * This class provides the parameters for a URL request.
 */
public class DownloadRequest {

    private LocalizedError       result;
    private int                  code;

	private String               url;
	private RequestListener      listener;
	private DownloadCallback     callback;
	private boolean              useBuffer;
	private ByteArrayOutputStream buffer;
    private Vector                headers;
    private Vector                requestHeaders;
	private int                  timeout;

    /**
     * Creates a request with only a callback and no URL.
     */
	public DownloadRequest(DownloadCallback aCallback) {
		// A request starts unbuffered with no listener. A RequestListener is attached later
		// through setListener.
		useBuffer = false;
		listener = null;
		this.callback = aCallback;
		buffer = null;
        headers = new Vector();
        requestHeaders = new Vector();
		timeout = 30000;
	}

    /**
     * @param aUrl URL under request
     * @param aCallback Callback.
     */
	public DownloadRequest(String aUrl, DownloadCallback aCallback) {
		this(aCallback);
        url = aUrl;
	}

    /**
     * @param aUrl URL for the request
     * @param aCallback Callback to be notified of the completion of the request
     * @param withBuffer Indicates whether a data buffer is to be used
     */
    public DownloadRequest(String aUrl, DownloadCallback aCallback, boolean withBuffer) {
		this(aUrl, aCallback);
		useBuffer = withBuffer;
	}

	protected void notifyCallback() {
		if (callback != null) {
			callback.onRequestComplete(this);
        }
    }

	protected void setUrl( String value ) {
		url = value;
	}

    /**
     * The vector is stored as given, so the caller and this request share it.
     */
    public void setHeaders(Vector value) {
        this.headers = value;
    }

	public void setListener( RequestListener aListener ) {
		listener = aListener;
		// Setting the listener delivers immediately, so the code and headers must be stored before
		// this call.
		deliver();
	}

    public void setResult( LocalizedError value ) {
        result = value;
    }
    
    public void setCode( int value ) {
        code = value;
    }
    
	/**
     * Notifies the callback and the RequestListener that the request was delivered.
     */
	protected void notifyListener() {
		if( callback != null ) {
			callback.onRequestDelivered( this );
		}
        // A listener must be set before delivery, because it is called without a null check.
        listener.onRequestDone( this );
    }

	public String getTempPath() {
		return null;
	}

    public String getDestPath() {
        return null;
    }

    public int getMethod() {
        return 1;
    }

	public byte[] getPostData() {
		return null;
	}

    public Vector getRequestHeaders() {
        return this.requestHeaders;
    }

	public String getUrl() {
		return url;
	}
    public boolean isBuffered() {
        return useBuffer;
    }

    public LocalizedError getResult() {
        return result;
    }

    public byte[] getBytes() {
        // Returns a copy of the bytes written so far, or null when no buffer was ever requested.
        return (buffer != null) ? buffer.toByteArray() : null;
    }
    
    public OutputStream getBuffer() {
		// The buffer is created on first use and then reused, so this method never returns null.
		if( buffer == null ) {
			buffer = new ByteArrayOutputStream();
		}
        return buffer;
    }

	public void deliver() {
		notifyListener();
	}

	/**
	 * Completion goes to the callback only. The RequestListener is reached through deliver.
	 */
	public void finish() {
		notifyCallback();
	}

}
