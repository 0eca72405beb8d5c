/*
 * Runs real HTTP requests through DownloadManager and checks which callback each one ends in,
 * along with its bytes or its error code. run() enqueues a single request and waits until the
 * delivered and failed lists together have grown by one, so the order assertions rely on requests
 * finishing one at a time. The stub servers are started once for the class; the echo server is a
 * JDK HttpServer on a free loopback port.
 */
package app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import download.DownloadManager;
import download.DownloadRequest;
import listeners.DownloadCallback;
import testsupport.StubServers;
import uk.org.mibenia.placestovisit.FeedRefreshTest;

/**
 * Requests through DownloadManager and HttpDownloader: a GET from the stub media server, a
 * POST with and without a body to an echo server, a 404, a refused connection and no network.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpDownloaderTest
{
	private static final String MEDIA = "http://media.destinations.example/images/";

	private final List<DownloadRequest> delivered = new ArrayList<>();
	private final List<DownloadRequest> failed = new ArrayList<>();
	/**
	 * The assertions treat onRequestComplete as the failure path: the 404, the refused connection
	 * and the offline request are all expected to land in failed.
	 */
	private final DownloadCallback callback = new DownloadCallback()
	{
		@Override
		public void onRequestDelivered(DownloadRequest request)
		{
			delivered.add(request);
		}

		@Override
		public void onRequestComplete(DownloadRequest request)
		{
			failed.add(request);
		}
	};

	@BeforeClass
	public static void servers()
	{
		StubServers.start();
	}

	private void run(DownloadRequest request) throws InterruptedException
	{
		// The count is taken before enqueueing, so a callback that fires quickly is still seen as
		// the growth being waited for.
		int done = delivered.size() + failed.size();
		DownloadManager.getInstance().enqueue(request);
		FeedRefreshTest.idleUntil(() -> delivered.size() + failed.size() > done);
	}

	@Test
	public void getAndPostDeliverTheResponse() throws Exception
	{
		DownloadRequest get = new DownloadRequest(MEDIA + "foxton-1-thumb.png", callback);
		run(get);
		assertEquals(List.of(get), delivered);
		// The response body must match, byte for byte, the file kept under stubs/media for that
		// URL.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/media/images/foxton-1-thumb.png")), get.getBytes());

		// Port 0 lets the system pick a free port, which the POST URL reads back from
		// getAddress().
		HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		echo.createContext("/", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes());
			// The reply joins the method, the User-Agent header and the request body with spaces,
			// so one string comparison checks all three.
			byte[] answer = (ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("User-Agent") + " " + body).getBytes();
			ex.sendResponseHeaders(200, answer.length);
			try (OutputStream out = ex.getResponseBody())
			{
				out.write(answer);
			}
		});
		echo.start();
		try
		{
			DownloadRequest post = new DownloadRequest("http://127.0.0.1:" + echo.getAddress().getPort() + "/echo", callback)
			{
				@Override
				public int getMethod()
				{
					// A method value of 2 makes the downloader send a POST, as the echoed "POST"
					// confirms.
					return 2;
				}

				@Override
				public byte[] getPostData()
				{
					return "postcode=B1 2JU".getBytes();
				}
			};
			run(post);
			assertEquals(List.of(get, post), delivered);
			assertEquals("POST Acme-PlacesToVisit-Android postcode=B1 2JU", new String(post.getBytes()));

			// Same URL, but getPostData is not overridden, so the echoed body is empty and the
			// expected reply ends at the trailing space.
			DownloadRequest empty = new DownloadRequest(post.getUrl(), callback)
			{
				@Override
				public int getMethod()
				{
					return 2;
				}
			};
			run(empty);
			assertEquals(List.of(get, post, empty), delivered);
			assertEquals("POST Acme-PlacesToVisit-Android ", new String(empty.getBytes()));
		} finally
		{
			// Stopped in finally with no delay, so a failed assertion does not leave the server
			// bound.
			echo.stop(0);
		}
	}

	@Test
	public void a404AndNoNetworkFailWithTheirErrors() throws Exception
	{
		DownloadRequest missing = new DownloadRequest(MEDIA + "missing.png", callback);
		run(missing);
		// Expected codes: -6 for a file the media server lacks, -2 for a refused connection and -1
		// with no active network.
		assertEquals(-6, missing.getResult().getErrorCode());

		int closedPort;
		// The socket binds a free port and then closes it, leaving a port with no listener, so
		// connecting to it is refused.
		try (ServerSocket socket = new ServerSocket(0))
		{
			closedPort = socket.getLocalPort();
		}
		DownloadRequest refused = new DownloadRequest("http://127.0.0.1:" + closedPort + "/", callback);
		run(refused);
		assertEquals(-2, refused.getResult().getErrorCode());

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the request is expected to fail before any connection is
		// made.
		shadowOf(cm).setActiveNetworkInfo(null);
		DownloadRequest offline = new DownloadRequest(MEDIA + "foxton-1-thumb.png", callback);
		run(offline);
		assertEquals(-1, offline.getResult().getErrorCode());
		// Each failure is recorded in the order the requests were enqueued.
		assertEquals(List.of(missing, refused, offline), failed);
	}
}
