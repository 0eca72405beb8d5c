/*
 * Runs one HTTP GET, POST, PUT or DELETE request, choosing the method from the integer function
 * code and passing the response body to copyFrom. executeRequest first checks connectivity and
 * then tries executeConnectionRequest on HttpURLConnection. If that throws an IOException other
 * than a refused connection, unknown host or timeout, or a TLS or key setup exception,
 * executeRequest clears the shared result state with resetState and repeats the request through
 * executeLegacyRequest on the Apache HttpClient, logging tracking events for both outcomes. Both
 * paths fill the inherited resultCode, error and responseHeaders fields. The custom trust managers
 * send every certificate check to the platform's default trust manager, and execute hands the work
 * to an AsyncTask.
 */
package app.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

import download.DownloadTask;
import listeners.DownloadListener;
import logging.RavLog;
import util.KeyValue;
import uk.co.obvetia.ravlib.platform.porting.RavArrayList;
import uk.co.obvetia.ravlib.platform.thirdpartywrappers.Tracking;
import uk.co.obvetia.ravlib.platform.ui.AppContext;

/**
 * Each instance holds one request's URL, method code and result fields. url and redirectCount
 * change when a cross-scheme redirect is followed, and redirectCount is never reset, so the
 * redirect limit covers the instance's whole life.
 */
public class HttpDownloader extends DownloadTask
{

	// 0: not specified, 1: allow all, 2: strict, 3: browser compatible hostname verification
	static int hostnameVerifierMode = 0;

	// 1 GET, 2 POST, 3 PUT, 4 DELETE
	private final int function;

	public HttpDownloader(String url, int function, OutputStream output, DownloadListener callback, boolean isKeepAlive)
	{
		super(url, 0, output, callback, isKeepAlive);
		this.function = function;
		
		// configureHttpProperties runs on every construction and sets JVM-wide system properties,
		// not per-instance settings.
		configureHttpProperties();
	}

	/**
	 * Counts the cross-scheme redirects that executeConnectionRequest follows by hand. resetState
	 * leaves it alone, so at most three are followed per instance.
	 */
	private int redirectCount = 0;
		
	/**
	 * Builds a TLS socket factory whose certificate checks go to the platform's default trust
	 * manager. It registers that factory as the https scheme on port 443 in base's own scheme
	 * registry, so base itself uses it from then on, and the returned client wraps the same
	 * connection manager and parameters. Any exception during setup is caught, and null is
	 * returned.
	 */
	private HttpClient createTlsClient(HttpClient base)
	{
        HttpClient result = null;
        try 
        {
                // The check methods pass on the CertificateException from platformTrustManager.
                // getAcceptedIssuers cannot throw a checked exception, so a failed lookup there
                // yields an empty issuer list instead.
                X509TrustManager tm = new X509TrustManager() 
                {
                     public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException 
                     {
                             platformTrustManager().checkClientTrusted(chain, authType);
                    }

                    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException 
                    {
                            platformTrustManager().checkServerTrusted(chain, authType);
                    }

                    public X509Certificate[] getAcceptedIssuers() 
                    {
                            try
                            {
                                    return platformTrustManager().getAcceptedIssuers();
                            }
                            catch (CertificateException e)
                            {
                                    return new X509Certificate[0];
                            }
                    }
                };

                SSLContext ctx = SSLContext.getInstance("TLS");
                ctx.init(null, new TrustManager[]
                { tm }, null);
                SSLSocketFactory ssf = new TlsSocketFactory(this,ctx);
                // Mode 0, or any value other than 1 to 3, keeps the verifier the factory was built
                // with.
                switch (hostnameVerifierMode)
                {
                case 1:
                        ssf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
                        break;
                case 2:
                        ssf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
                        break;
                case 3:
                        ssf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
                        break;
                }



                ClientConnectionManager ccm = base.getConnectionManager();
                SchemeRegistry sr = ccm.getSchemeRegistry();
                sr.register(new Scheme("https", ssf, 443));
                result = new DefaultHttpClient(ccm, base.getParams());

        }
        catch (Exception e)
        {
        }
        return result;
	}

	
		
	
	
	/**
	 * Static: one value is shared by all instances and by both request paths. Null means no
	 * User-Agent header is added.
	 */
	private static String userAgent = null;
	public static void setUserAgent(final String useragent)
	{
		userAgent = useragent;
	}
	
	/**
	 * Persistent requests treat the URL as already valid, so URI.create throws
	 * IllegalArgumentException on bad syntax. Other requests are reparsed by toEncodedUri, which
	 * returns null instead of throwing. Callers turn a null result into LocalizedError(1, -3).
	 */
	final URI toUri(final String url)
	{
		return persistent? URI.create(url) : toEncodedUri(url);
	}
	
	/**
	 * Splits the string with java.net.URL, which tolerates characters that URI rejects, then
	 * rebuilds it with a multi-argument URI constructor, which percent-quotes illegal characters.
	 * For example, the path "/a b" comes out as "/a%20b". A parse or syntax failure returns null,
	 * and the fragment is always dropped because null is passed for it.
	 */
	private static URI toEncodedUri(final String url)
	{
	    URI result;
	    URL _url;
	    try
	    {
	        _url = new URL(url);
	    }
	    catch (MalformedURLException e)
	    {
	        e.printStackTrace();
	        _url = null;
	    }
	    
	    if(_url != null)
	    {
	        final String scheme = _url.getProtocol();
	        final String authority = _url.getAuthority();
	        final String path = _url.getPath();
	        final String query = _url.getQuery();
	        final String userInfo = _url.getUserInfo();
	        final String host = _url.getHost();
	        final int port = _url.getPort();
	        
	        try
	        {
	            // With user info, the authority is rebuilt from its parts. getPort gives -1 when
	            // the URL names no port, and the URI constructor treats -1 as no port.
	            if(userInfo != null)
	            {
	                result = new URI(scheme, userInfo, host, port, path, query, null);
	            }
	            else
	            {
	                // Without user info, the raw authority (host plus any port) is passed as one
	                // string. The four-argument fallback takes only scheme, host, path and
	                // fragment, so no query is carried in that case.
	                result = authority != null ? new URI(scheme, authority, path, query, null) : new URI(scheme, host, path, null);
	            }
	        }
	        catch (URISyntaxException e)
	        {
	            e.printStackTrace();
	            result = null;
	        }
	    }
	    else
	    {
	        result = null;
	    }	    
	    return result;
	}

	/**
	 * Returns true only when an active network is connected or connecting; no active network gives
	 * false. A SecurityException from the connectivity service is logged and rethrown to the
	 * caller.
	 */
	public static boolean isNetworkAvailable() {
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager)AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			NetworkInfo info = cm.getActiveNetworkInfo();
			result = info!=null?info.isConnectedOrConnecting():false;
		} catch (SecurityException err) {
			Tracking.logMessage("RavPlatformDownloader", "Unable to check network state -> Missing permission android.permission.ACCESS_NETWORK_STATE?");
			throw err;
		}
		return result;
	}
	
	/**
	 * Runs on each construction and sets process-wide system properties, so they apply to
	 * HttpURLConnection use outside this class as well.
	 */
	private static void configureHttpProperties() {
		System.setProperty("http.strictPostRedirect", "true");
		configureKeepAlive();
	}
	
	/**
	 * Clears the per-request results so a retry starts clean. Both paths append to responseHeaders
	 * rather than replace it, so without the clear a retry would add its headers after the stale
	 * ones.
	 */
	private void resetState() {
		resultCode = 0;
		error = null;
		responseHeaders.clear();
		bytesRead = 0;
	}
	
	//Falls back to the old HttpClient process if the new call fails.
	final int executeRequest() {
		
		// On success this ends up as the status code or the copyFrom result from whichever path
		// ran; on failure it is a LocalizedError code, with error left set for the caller.
		int result = 0;
		
		// isNetworkAvailable reports whether a network is connected or connecting; if not, no
		// request is attempted.
		if(!isNetworkAvailable())
		{
			error = new LocalizedError(1, -1);
			result = error.getErrorCode();
		} 
		else
		{	
			try 
			{
				result = executeConnectionRequest();
				RavLog.debug("RavPlatformDownloader", "Request handled with NEW code " + result + " " +this.getBytesRead() + " bytes " + url);
			
			} catch (ConnectException e) {
				if (e != null) {
					e.printStackTrace();
				}
				error = new LocalizedError(1, -2);
				result = error.getErrorCode();
				
			} catch (UnknownHostException e) {
				if (e != null) {
					e.printStackTrace();
				}
				error = new LocalizedError(1, -2);
				result = error.getErrorCode();
				
			} catch (SocketTimeoutException e) {
				if (e != null) {
					e.printStackTrace();
				}
				error = new LocalizedError(1, -2);
				result = error.getErrorCode();
				
			} catch (Exception e) {
				if (e != null) {
					e.printStackTrace();
				}
				
				// Only these exception types reach the legacy path. ConnectException,
				// UnknownHostException and SocketTimeoutException are IOExceptions too, but their
				// own catches above come first, so for them there is no retry and the connection
				// error is returned, as the legacy path returns it. Any other exception leaves
				// result 0, which fail() reports as an unmapped error.
				if(e instanceof IOException || e instanceof SSLException || e instanceof NoSuchAlgorithmException ||
				   e instanceof KeyManagementException || e instanceof KeyStoreException || e instanceof CertificateException)
				{
				    // Only the host goes into tracking. If toUri throws, or returns null so that
				    // getHost fails, the catch records an empty string.
				    String domain;
				    try
		            {
				        URI u = toUri(url);
				        domain = u.getHost();
		            }
				    catch(Exception ex)
				    {
				        domain = "";
				    }
				    Map<String, String> map = new HashMap<String, String>();
				    map.put("url", domain);
				    map.put("exception", e != null ? e + " " + e.getCause() + " " + e.getMessage() : "null exception object");
				    Tracking.logEventWithParams("platform_downloader_new_failure", map);
					Tracking.logMessage("RavPlatformDownloader", "Exception in doRequestThread - falling back to old request process " 
							+ (e != null ? e + " " + e.getCause() + " " + e.getMessage() : "null exception object"));

					// reset request state
					this.resetState();

					// restart request execution on old process
					result = executeLegacyRequest();

					RavLog.debug("RavPlatformDownloader", "Request handled with OLD code " + result + " " + this.getBytesRead() + " bytes "
							+ url);
	                
					Map<String, String> mapOld = new HashMap<String, String>();
	                mapOld.put("url", domain);
                    mapOld.put("status", String.valueOf(result));
	                // Integer division maps only 200 to 299 to 2. For example, 204/100 is 2 and
	                // counts as a success, while 404, 0 or a negative error code counts as a
	                // failure.
	                if(result/100 == 2)
	                {
	                    Tracking.logEventWithParams("platform_downloader_old_success", mapOld);
	                }
	                else
	                {
	                    Tracking.logEventWithParams("platform_downloader_old_failure", mapOld);
	                }
				}
			}
		}
		
		return result;
	}

	/**
	 * Runs the request on a fresh Apache DefaultHttpClient in the calling thread. The network is
	 * checked again because this method is also reached as a fallback after a failure.
	 */
	private int executeLegacyRequest() {
		
		int result = 0;
		if (!isNetworkAvailable()) {
			error  = new LocalizedError(1, -1);
			result = error.getErrorCode();
			return result;
		} else {
            HttpClient httpClient = new DefaultHttpClient();
            // The client's connections are released whichever way the request ends.
            try {
			int timeout = this.getTimeout();
			// Expect: 100-continue is turned off, so a POST or PUT body is sent without waiting
			// for an interim reply.
			httpClient.getParams().setBooleanParameter("http.protocol.expect-continue", false);
			// The same getTimeout value bounds both connecting and each socket read.
			httpClient.getParams().setIntParameter("http.connection.timeout", timeout);
			httpClient.getParams().setIntParameter("http.socket.timeout", timeout);

            HttpUriRequest httpRequest = null;

			RavLog.info("RavPlatformDownloader", "url string = " + url);
            RavLog.info("RavPlatformDownloader", "method[" + function + "]");
            
			// A null URI comes only from toEncodedUri. A persistent URL that fails to parse throws
			// here instead, and the exception propagates out of this method.
			URI uri = toUri(url);
			if (uri == null) {
				error = new LocalizedError(1, -3);
				return error.getErrorCode();
			}
			RavLog.info("RavPlatformDownloader", "encoded URI = " + uri.toString());
			
			// function must be one of 1 to 4, the only values that are mapped to a request object
			// here.
			if(function == 1)
			{
				httpRequest = new HttpGet(uri);
			}
			else if(function == 4)
			{
				httpRequest = new HttpDelete(uri);
			}
            else if(function == 2)
            {
                httpRequest = new HttpPost(uri);
            }
            else if(function == 3)
            {
                httpRequest = new HttpPut(uri);
            }
            
	        //set request headers
	        Vector<?> headers = this.getRequestHeaders();
	        // The headers to send are added before User-Agent.
	        for(int i = 0; i < headers.size(); i++)
	        {
	            // Each header must be a KeyValue whose value is a String, or the casts fail.
	            KeyValue h = (KeyValue)headers.get(i);
	            httpRequest.addHeader(h.getKey(), (String) h.getValue());
	        }

	        //post and put requests have a data body
	        if(function == 2 || function == 3)
	        {
			    byte[] data = this.getData();
			    // A POST or PUT with null data is sent with no entity.
			    if (data != null) 
			    {
			    	//set request body
			    	ByteArrayEntity postData = new ByteArrayEntity(data);
                    ((HttpEntityEnclosingRequestBase) httpRequest).setEntity(postData);
			    }
	        }
	        
			if(userAgent != null) {
				httpRequest.addHeader("User-Agent", userAgent);
			}
			
			// use synchronous execution in the current thread
			HttpResponse httpResponse = null;
			try {
				URI httpUri = httpRequest.getURI();
				String httpScheme = httpUri.getScheme();
				String httpHost = httpUri.getHost();
				int httpPort = httpUri.getPort();
				
				// The target host is built from the URI's own scheme, host and port. The port is
				// -1 when the URL names none.
				HttpHost http = new HttpHost(httpHost, httpPort, httpScheme);
				
				// For HTTPS with a nonzero verifier mode, createTlsClient registers the custom
				// factory on httpClient's own connection manager before execute, so the call below
				// uses that factory.
				if(httpScheme.equalsIgnoreCase("https") && hostnameVerifierMode != 0) {
					createTlsClient(httpClient);
				}
				
				httpResponse = httpClient.execute(http, httpRequest);		
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				Tracking.logMessage("RavPlatformDownloader", "Unable to access network -> Missing permission android.permission.INTERNET?");
				throw e;
			}
			
			if(httpResponse == null) {
				error = new LocalizedError(1, -2);
				return error.getErrorCode();
			}
			
			//get HTTP response code
			resultCode = httpResponse.getStatusLine().getStatusCode();
			
			//get HTTP response headers
			Header[] respHeaders = httpResponse.getAllHeaders();
			// Each header is stored with its value as one String, so a repeated header name
			// becomes separate entries. The new path instead stores a list per name.
			for (int i = 0; i < respHeaders.length; ++i)
			{
				KeyValue header = new KeyValue(respHeaders[i].getName(), respHeaders[i].getValue());
				responseHeaders.add(header);
			}
			
			// set the error object if the status code is 4xx
			if(resultCode/100 == 4) {
				// Unlike the new path, a 4xx response still has its body read, and copyFrom's
				// result is returned with error left set.
				error = new LocalizedError(1, -6);
			}

			InputStream responseData;
			try {
				//get HTTP response data
				HttpEntity entity = httpResponse.getEntity();
				// A response without an entity gets the same error code as a failed execute.
				if (entity == null) {
					RavLog.warning("RavPlatformDownloader", "In RavPlatformDownloader, responseData object is null. Returning ERR_CONNECTION_LOST.");
					error = new LocalizedError(1, -2);
		            return error.getErrorCode();
				}
				responseData = entity.getContent();
			} catch (Exception e1) {
				e1.printStackTrace();
				error = new LocalizedError(1, -2);
				return error.getErrorCode();
			}
			
			// copyFrom consumes the stream, and its return value becomes this method's result.
			result = copyFrom(responseData);
			
			return result;		
            } finally {
                // Shutting down the connection manager on every exit, including the early returns
                // above, releases this per-call client's connections. The client is never reused.
                httpClient.getConnectionManager().shutdown();
            }
		}
		
	}

    /**
     * Performs the request with HttpURLConnection in the calling thread. Same-scheme redirects are
     * followed by the platform, and cross-scheme ones by this method calling itself with the new
     * location. IO and TLS setup exceptions propagate to executeRequest, which chooses between
     * returning an error code and retrying on the legacy path.
     */
    private int executeConnectionRequest() throws IOException, KeyManagementException,
                    NoSuchAlgorithmException
    {
        int result;

        RavLog.info("RavPlatformDownloader", "url string = " + url);
        URI uri = toUri(url);
        if(uri == null)
        {
                error = new LocalizedError(1, -3);
                return error.getErrorCode();
        }

        HttpURLConnection httpConnection = null;
        BufferedOutputStream bufOut = null;
        BufferedInputStream bufIn = null;

        try
        {
                RavLog.info("RavPlatformDownloader", "encoded URI = " + uri.toString());
                // This local url shadows the inherited field, which still holds the original
                // string for logging and for redirects.
                URL url = new URL(uri.toString());
                httpConnection = (HttpURLConnection) url.openConnection();

                //set timeouts
                int timeout = this.getTimeout();
                // Connect and read timeouts take the same value. When either expires, a
                // SocketTimeoutException reaches executeRequest and is returned as a connection
                // error without a retry.
                httpConnection.setConnectTimeout(timeout);
                httpConnection.setReadTimeout(timeout);

                httpConnection.setUseCaches(false);

                //enable auto-redirect
                httpConnection.setInstanceFollowRedirects(true);
                // setFollowRedirects is static and changes the default for every HttpURLConnection
                // created afterwards in the process.
                HttpURLConnection.setFollowRedirects(true);

                // User-Agent is set first and the list headers are added after it. Because
                // addRequestProperty appends, a User-Agent in the list is sent in addition to this
                // one.
                if(userAgent != null) {
                    httpConnection.setRequestProperty("User-Agent", userAgent);
                }

                //add request headers
                Vector<?> headers = this.getRequestHeaders();
                if(null != headers && headers.size() > 0) {

                    for(int i = 0; i < headers.size(); i++)
                    {
                        KeyValue h = (KeyValue)headers.get(i);
                        httpConnection.addRequestProperty(h.getKey(), (String) h.getValue());
                    }
                }

                //Support Https 
                if(uri.getScheme().equalsIgnoreCase("https"))
                {
                        // The per-request TLS context uses the trustManager field, so server
                        // chains are checked by the platform's default trust manager. Hostname
                        // checks stay with HttpsURLConnection's default verifier.
                        HttpsURLConnection sConnection = (HttpsURLConnection)httpConnection;
                        SSLContext sc = SSLContext.getInstance("TLS");
                        sc.init(null, new TrustManager[] {trustManager}, null);                 
                        sConnection.setSSLSocketFactory(sc.getSocketFactory());
                }

                boolean writeData = false;
                byte[] data = null;
                if(function == 2)
                {
                        writeData = true;
                        data = this.getData();
                        // Enabling output makes HttpURLConnection send a POST when no method is
                        // set, which is how function 2 becomes a POST.
                        httpConnection.setDoOutput(true);
                        // The body length is fixed before connecting: Content-Length is
                        // data.length, or 0 with no body, and writing a different number of bytes
                        // fails.
                        httpConnection.setFixedLengthStreamingMode(data == null ? 0 : data.length);
                        // getOutputStream connects, so the method, length mode and every header
                        // must be set before this line.
                        bufOut = new BufferedOutputStream(httpConnection.getOutputStream());
                }
                else if(function == 3)
                {
                        writeData = true;
                        data = this.getData();
                        httpConnection.setDoOutput(true);
                        // PUT must be set before getOutputStream, because the method cannot change
                        // once connected. Unlike POST, no fixed length is set.
                        httpConnection.setRequestMethod("PUT");
                        bufOut = new BufferedOutputStream(httpConnection.getOutputStream());
                }
                else if(function == 4)
                {
                        // DELETE sends no body. Any other function value, including 1, stays a
                        // GET, the connection's default.
                        httpConnection.setRequestMethod("DELETE");
                }
                
                if(writeData)
                {
	                // A null body is sent as an empty one.
	                if(data != null)
	                {
	                    bufOut.write(data);
	                }
	                // Closing the body stream before getResponseCode finishes the upload so the
	                // response can be read.
	                bufOut.flush();
	                bufOut.close();
                }

                resultCode = httpConnection.getResponseCode();
                
                //get response headers
                Map<String, List<String>> status = httpConnection.getHeaderFields();
                Set<String> keys  = status.keySet();
                Iterator<String> iter = keys.iterator();
                while(iter.hasNext())
                {
                        String fieldName = iter.next();
                        List<?> fieldValues = status.get(fieldName);
                        if(fieldValues.size() > 0 && fieldName != null)
                        {
                                RavArrayList fieldValueArray = new RavArrayList();
                                fieldValueArray.addAll(fieldValues);
                                KeyValue header = new KeyValue(fieldName, fieldValueArray); 
                                responseHeaders.add(header);
                        }
                }
                
                //perform self-redirection
                boolean reDir = resultCode == 302 || resultCode == 301 || resultCode == 307 || resultCode == 308;
                // Example: after three http/https hops on this instance, the fourth 3xx is not
                // followed. It falls through and its body is read like any other response.
                boolean reDirLimitReached = redirectCount >= 3;
                
                if(reDir && !reDirLimitReached)
                {
                	// responseHeaders now holds the headers collected above, each value
                	// being the list added there, so the first Location value is used.
                	String newLocation = null;
                	for(int i = 0; i < responseHeaders.size(); i++)
                    {
                		KeyValue header = (KeyValue)responseHeaders.elementAt(i);
                		if(header.getKey().equalsIgnoreCase("Location"))
                		{
                			@SuppressWarnings("unchecked")
                			List<String> field = (List<String>)header.getValue();
                			newLocation = field.get(0);
                			break;
                		}
                    }
                	
                	//only self-redirect if new location uses a different scheme (i.e. http or https);
                	// a relative location keeps the scheme
                	URI newUri = newLocation != null ? toUri(newLocation) : null;
                	// compareTo is case-sensitive, so "HTTPS" compared with "https" also counts as
                	// a change of scheme.
                	if(newUri != null && newUri.getScheme() != null && newUri.getScheme().compareTo(uri.getScheme()) != 0)
                	{
                		// url is overwritten for good, so the instance now refers to the redirect
                		// target. resetState drops the redirect response's headers before the
                		// nested call fills them again.
                		this.url = newLocation;
                		this.redirectCount++;
                		this.resetState();
                		RavLog.info("RavPlatformDownloader", "Self-reirecting from " + uri.toString() + " to " + this.url);
                		// The nested call's result is returned unchanged, and the outer finally
                		// then disconnects this first connection.
                		result = this.executeConnectionRequest();
                        return result;
                	}
                }
                
                // A 304 returns the status code itself, with error set, and no body is read.
                if(resultCode == 304)
                {
                        error = new LocalizedError(1, -10);
                        result = resultCode;
                        return result;
                }

                result = -666;

                // set the error object if the status code is 4xx
                if((resultCode/100) == 4)
                {
                        error = new LocalizedError(1, -6);
                        result = error.getErrorCode();
                }

                try
                {
                        InputStream in = httpConnection.getInputStream();
                        bufIn = new BufferedInputStream(in);
                        result = this.copyFrom(bufIn);
                }
                catch(FileNotFoundException e)
                {
                        // A FileNotFoundException is swallowed only for 404, which leaves the 4xx
                        // error code as the result. For any other status it is rethrown and, being
                        // an IOException, sends executeRequest to the legacy retry.
                        if(resultCode == 404)
                        {
                                // a 404 has no body to read
                        }
                        else
                        {
                                throw e;
                        }
                }
        }
        finally
        {
                // disconnect runs before the streams are closed, and any error while closing after
                // that is ignored.
                if (httpConnection != null) {
                        httpConnection.disconnect();
                }
                if (bufOut != null) {
                        try
                        {
                                bufOut.close();
                        }
                        catch (IOException e)
                        {
                                // nothing to do, we are trying to close the stream.
                        }
                }
                if (bufIn != null) {
                        try {
                                bufIn.close();
                        }
                        catch (IOException e)
                        {
                                // nothing to do, we are trying to close the stream.
                        }
                }
        }

        return result;
    }

	
	/**
	 * Schedules the request on a RequestTask. From Honeycomb on, a null executor uses
	 * AsyncTask.execute, which on those versions runs tasks one at a time on a shared background
	 * thread; a set executor runs the task through executeOnExecutor. Older versions have only the
	 * plain execute.
	 */
	@Override
	@SuppressLint("NewApi")
	public void execute()
	{
	    AsyncTask task = new RequestTask(this);
	    
	    //check platform version and execute task accordingly
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    	if(executor == null) {
	    		task.execute((Void[]) null);
	    	} else {
	    		task.executeOnExecutor(executor, (Void[]) null);
	    	}
	    } else {
	    	task.execute();
	    }
	    
	}
	
	/**
	 * Static and shared by all instances; null selects the default execute in execute().
	 */
	private static ExecutorService executor = null;
		
		private static void configureKeepAlive() {
			
			// Build.VERSION.SDK is a string, so it is parsed before the comparison. Below API
			// level 8, keep-alive is turned off JVM-wide.
			if(Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
				// disable keep-alive below API level 8
				System.setProperty("http.keepAlive", "false");
			}
	   }

		// Delegates certificate checks to the platform's default trust manager.
		private static X509TrustManager platformTrustManager() throws CertificateException {
			// A new factory is built and initialised on every call, so each certificate check
			// loads the default trust store again. init with a null KeyStore selects the system's
			// default certificates, and the first X509TrustManager found is returned. Setup
			// failures are wrapped as CertificateException, so they fail a check the same way an
			// untrusted chain does.
			try {
				TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				factory.init((KeyStore) null);
				for (TrustManager manager : factory.getTrustManagers()) {
					if (manager instanceof X509TrustManager) {
						return (X509TrustManager) manager;
					}
				}
			} catch (GeneralSecurityException e) {
				throw new CertificateException(e);
			}
			throw new CertificateException("No default X509TrustManager available");
		}
		
		/**
		 * Used by executeConnectionRequest for every HTTPS connection. It keeps no state of its
		 * own and forwards each call to platformTrustManager.
		 */
		private X509TrustManager trustManager = new X509TrustManager() {
			
			@Override
			public X509Certificate[] getAcceptedIssuers() {
				// A failed lookup returns an empty issuer array, because this method cannot throw
				// a checked exception.
				try {
					return platformTrustManager().getAcceptedIssuers();
				} catch (CertificateException e) {
					return new X509Certificate[0];
				}
			}
			
			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType)
					throws CertificateException {
				platformTrustManager().checkServerTrusted(chain, authType);
			}
			
			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType)
					throws CertificateException {
				platformTrustManager().checkClientTrusted(chain, authType);
			}
		};


	
}
