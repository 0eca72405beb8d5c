package testsupport;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Starts stubs/server/StubServers.java, the stand-in for the app's destinations feed, postcode
 * lookup and media hosts, as its own process, and stops it when the JVM exits. A server that
 * already answers on its ports with a certificate the trust store knows (the start command's, an
 * earlier call's, or another run's) is reused.
 * The key store is the one next to the trust store that the build made (see pom.xml, stubs.jvm).
 */
public final class StubServers {

	private static final int[] PORTS = { 443, 80 };

	private StubServers() {
	}

	public static synchronized void start() {
		// Checked on every call, in case the run whose server was reused has ended. A server whose
		// certificate this trust store does not know (one made in another build directory) is
		// waited out: a test run's server stops when its run ends.
		long deadline = System.currentTimeMillis() + 300_000;
		while (!answers() || !trusted()) {
			if (!answers()) {
				launch();
			} else if (System.currentTimeMillis() > deadline) {
				throw new IllegalStateException("a stub server whose certificate is not in " + System.getProperty("javax.net.ssl.trustStore") + " holds port 443; stop it");
			} else {
				sleep(1000);
			}
		}
	}

	private static void launch() {
		File dir = new File(System.getProperty("javax.net.ssl.trustStore", "target/stubs/truststore.jks")).getAbsoluteFile().getParentFile();
		String keyStore = System.getProperty("stubs.keystore", new File(dir, "keystore.jks").getPath());
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		ProcessBuilder pb = new ProcessBuilder(java, "stubs/server/StubServers.java", keyStore, "--exit-on-eof");
		pb.redirectErrorStream(true);
		pb.redirectOutput(new File(dir, "server.log"));
		final Process process;
		try {
			process = pb.start();
		} catch (IOException e) {
			throw new IllegalStateException("cannot start the stub servers", e);
		}
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		long deadline = System.currentTimeMillis() + 60_000;
		while (!answers()) {
			// If another run bound the ports first, this process ends and start() checks that run's
			// server.
			if (System.currentTimeMillis() > deadline) {
				process.destroy();
				throw new IllegalStateException("stub servers did not answer, see " + new File(dir, "server.log"));
			}
			sleep(200);
		}
	}

	private static boolean trusted() {
		try (SSLSocket s = (SSLSocket) SSLContext.getDefault().getSocketFactory().createSocket("127.0.0.1", 443)) {
			s.startHandshake();
			return true;
		} catch (IOException | GeneralSecurityException e) {
			return false;
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		}
	}

	private static boolean answers() {
		for (int port : PORTS) {
			try (Socket s = new Socket()) {
				s.connect(new InetSocketAddress("127.0.0.1", port), 500);
			} catch (IOException e) {
				return false;
			}
		}
		return true;
	}
}
