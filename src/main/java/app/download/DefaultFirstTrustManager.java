/*
 * Decides whether a server's certificate chain is accepted for the download owned by an
 * HttpDownloader. checkServerTrusted first asks the platform's default trust managers, and if one
 * accepts the chain the call returns with no host check. Otherwise it logs each certificate and
 * picks a hostname verifier from HttpDownloader.hostnameVerifierMode. It then checks the host of
 * owner.url against the chain. That result only chooses the message, because a chain the default
 * managers reject is thrown out with a CertificateException in both outcomes.
 */
package app.download;

import java.net.URI;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import logging.RavLog;

import org.apache.http.conn.ssl.AbstractVerifier;
import org.apache.http.conn.ssl.AllowAllHostnameVerifier;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.StrictHostnameVerifier;

class DefaultFirstTrustManager
        implements X509TrustManager {
    /**
     * Downloader whose url is used for the host check and in log and error text; set once in the
     * constructor.
     */
    final HttpDownloader owner;

    DefaultFirstTrustManager(HttpDownloader downloader) {
        this.owner = downloader;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        // try a TrustManager with default settings
        boolean verified = false;
        String defaultAlg = TrustManagerFactory.getDefaultAlgorithm();
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(defaultAlg);
            // A null KeyStore makes the factory fall back to the system's default trusted
            // certificates.
            factory.init((KeyStore) null);
            TrustManager[] managers = factory.getTrustManagers();
            // Each X509TrustManager gets a try, and managers of other types are skipped. The first
            // one that returns without throwing sets verified and ends the loop.
            for (TrustManager tm : managers) {
                try {
                    if (tm instanceof X509TrustManager) {
                        ((X509TrustManager) tm).checkServerTrusted(chain, authType);
                        verified = true;
                    }
                } catch (CertificateException e) {
                    // this manager rejected the chain; try the next one
                }
                if (verified) {
                    break;
                }
            }
        } catch (NoSuchAlgorithmException e) {
            // If the factory cannot be created or initialised, verified stays false and the chain
            // goes down the rejecting path below.
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        RavLog.verbose("RavPlatformDownloader", "  default TrustManager verified " + verified);
        // From here the method always ends in a thrown CertificateException, whatever the host
        // check finds.
        if (!verified) {

            RavLog.verbose("RavPlatformDownloader", "checkServerTrusted for URL: " + owner.url);
            boolean noMatch;
            // Every certificate in the chain, leaf and issuers alike, is dumped to the log only,
            // to help trace why default trust rejected it.
            for (int i = 0; i < chain.length; i += 1) {
                RavLog.verbose("RavPlatformDownloader", "Server certificate information:");
                RavLog.verbose("RavPlatformDownloader", "  Serial number:    " + chain[i].getSerialNumber());
                RavLog.verbose("RavPlatformDownloader", "  Subject DN:       " + chain[i].getSubjectDN());
                RavLog.verbose("RavPlatformDownloader", "  Subject AN:       " + chain[i].getSubjectAlternativeNames());
                RavLog.verbose("RavPlatformDownloader", "  Subject UniqueId: " + chain[i].getSubjectUniqueID());
                RavLog.verbose("RavPlatformDownloader", "  Issuer DN:        " + chain[i].getIssuerDN());
                RavLog.verbose("RavPlatformDownloader", "  Issuer AN:        " + chain[i].getIssuerAlternativeNames());
                RavLog.verbose("RavPlatformDownloader", "");
            }

            AbstractVerifier optionalHostnameVerifier = null;

            // Mode 1 accepts any host, and modes 2 and 3 pick the strict and browser-compatible
            // rules. Any other value leaves the verifier null, which skips the host check.
            switch (HttpDownloader.hostnameVerifierMode) {
                case 1:
                    optionalHostnameVerifier = new AllowAllHostnameVerifier();
                    break;
                case 2:
                    optionalHostnameVerifier = new StrictHostnameVerifier();
                    break;
                case 3:
                    optionalHostnameVerifier = new BrowserCompatHostnameVerifier();
                    break;
            }

            // A URL that toUri cannot turn into a URI counts as no match.
            URI uri = owner.toUri(owner.url);
            if (uri == null) {
                noMatch = true;
            } else {
                noMatch = false;

                String host = uri.getHost();

                if (optionalHostnameVerifier != null) {
                    // rejected only when at least one certificate was tried and none matched the host
                    for (int i = 0; i < chain.length; i += 1) {
                        // In mode 1 verify never throws, so the first certificate clears noMatch
                        // at once. With an empty chain the loop body never runs and noMatch stays
                        // false.
                        noMatch = true;
                        try {
                            optionalHostnameVerifier.verify(host, chain[i]);
                            noMatch = false;
                            break;
                        } catch (SSLException e) {
                            // try the next certificate
                        }
                    }
                }
            }

            // noMatch only picks the message. A host mismatch or an unparsable URL is reported as
            // "no matching cert", and anything else as a default TrustManager rejection.
            if (noMatch) {
                RavLog.warning("RavPlatformDownloader", "Checking cert for <" + owner.url + "> but no matching cert " + chain);
                throw new CertificateException("Checking cert for <" + owner.url + "> but no matching cert " + chain);
            }
            RavLog.warning("RavPlatformDownloader", "Checking cert for <" + owner.url + "> but default TrustManager rejected " + chain);
            throw new CertificateException("Checking cert for <" + owner.url + "> but default TrustManager rejected " + chain);
        } else {
            // Default trust accepted the chain, so the host is not checked on this path.
            RavLog.verbose("RavPlatformDownloader", "checkServerTrusted handled by default TrustManager OK");
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}
