/*
 * Fetches XML over HTTPS and prepares it for pull parsing. loadXmlFromNetwork validates the URL
 * string through CommonData and passes it to downloadUrl, which opens a GET connection and returns
 * its stream. For URLs containing one service host string, downloadUrl first checks the server's
 * public key against a single pinned SHA-256 hash. parse wraps that stream in a
 * non-namespace-aware pull parser, and readTitle, readText and skip then walk elements on that
 * parser. ValidateURL runs the same connect-and-pin check only to return a boolean, and
 * convertInputStream drains a stream into text.
 */
package com.example.util;

import android.content.Context;
import android.net.http.X509TrustManagerExtensions;
import android.util.Base64;

import hdb.android.CommonData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class NewFunctionXML {
    static Context mContext;
    /**
     * The null namespace makes parser.require skip the namespace check, which matches the
     * non-namespace-aware factory used in parse.
     */
    private static final String ns = null;
    private static final String DEBUG_TAG = "XMLfunctions";

    /**
     * Any failure in validation or download, checked or unchecked, is logged and rethrown as an
     * IOException wrapping the cause, so callers only handle IOException. The caller owns the
     * returned stream and must close it.
     */
    public static InputStream loadXmlFromNetwork(String urlString) throws XmlPullParserException,
            IOException {
        InputStream stream = null;
        try {
            String url = CommonData.validateURL(urlString);
            stream = downloadUrl(url);
        }catch (Exception e){
            LogUtils.error(DEBUG_TAG,"Exception : ",e);
            throw new IOException(e);
        }
        return stream;
    }

    public static XmlPullParser parse(InputStream in) throws XmlPullParserException,
            IOException {
        XmlPullParser parser = null;
        try {
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            pullParserFactory.setNamespaceAware(false);
            parser = pullParserFactory.newPullParser();
            // The input encoding is fixed to ISO-8859-1 here instead of being detected from the
            // stream.
            parser.setInput(in, "iso-8859-1");
        }catch (Exception e){
            LogUtils.error(DEBUG_TAG,"Exception : ",e);
            throw new IOException(e);
        }
        return parser;
    }

    // Given a string representation of a URL, sets up a connection and gets
// an input stream.
    private static InputStream downloadUrl(String urlString) throws IOException {
        InputStream stream = null;
        HttpsURLConnection urlConnection = null;
        try {
            // Initialising with a null KeyStore loads the platform's default trusted CAs. The
            // first X509TrustManager found feeds X509TrustManagerExtensions, which later builds
            // the validated chain used for pin checking.
            TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustFactory.getTrustManagers();
            X509TrustManager trustManager = null;
            for (TrustManager t : trustManagers) {
                if (t instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) t;
                    break;
                }
            }
            X509TrustManagerExtensions trustManagerExt = new X509TrustManagerExtensions(trustManager);

            // With a null URL no connection is made and null is returned.
            if(urlString !=null){

                URL validatedUrl = new URL(CommonData.validateURL(urlString));
                // The pin set holds one Base64 SHA-256 public-key hash, which validatePinning
                // compares against.
                Set<String> pinnedHashes = Collections.singleton(CommonData.certificateHashKey);

                urlConnection = (HttpsURLConnection)validatedUrl.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoInput(true);
                urlConnection.setUseCaches(false);

                // connect() completes the TLS handshake, so the server certificates are available
                // to validatePinning before any body is read.
                urlConnection.connect();
                // Pinning applies only to URLs containing this host string; other hosts rely on
                // default TLS trust alone.
                if(urlString.contains("https://services2.portal.example")) {
                    if (validatePinning(trustManagerExt, urlConnection, pinnedHashes)) {
                        stream = urlConnection.getInputStream();
                    } else {
                        throw new SSLPeerUnverifiedException("Certificate pinning failure");
                    }
                }else{
                    stream = urlConnection.getInputStream();
                }
            }
        }catch (Exception e){
            LogUtils.error(DEBUG_TAG,"Exception : ",e);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            throw new IOException(e);
        }
        return stream;
    }

    /**
     * Reads one character at a time in the platform default charset until end of stream, then
     * closes the reader and with it the given stream. If a read error occurs, the text gathered so
     * far is returned with no error signalled.
     */
    public static StringBuilder convertInputStream(InputStream is){
        InputStreamReader isr = null;
        BufferedReader reader = null;
        StringBuilder doc = new StringBuilder();
        try {
            isr = new InputStreamReader(is);
            reader = new BufferedReader(isr);
            int c;
            while ((c = reader.read()) != -1) {
                doc.append((char)c);
            }
            reader.close();
            isr.close();
        } catch (Exception e) {
            LogUtils.error(DEBUG_TAG,"Exception : ",e);
        } finally {
            try{
                if(reader != null)
                    reader.close();
            }catch(Exception e){
                e.getMessage();
            }
        }
        return doc;
    }

    /**
     * Requires the parser to sit on the start tag named tagName, reads its text, and then requires
     * the matching end tag. For <name>abc</name> it returns "abc" and leaves the parser on
     * </name>; any other position throws XmlPullParserException.
     */
    public static String readTitle(final XmlPullParser parser, final String tagName) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, tagName);
        String title = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, tagName);
        return title;
    }

    /**
     * Advances one event. If that event is text, it returns the text and moves on to the next tag,
     * so readTitle's end-tag check sees the closing tag. For an empty element such as <a></a> the
     * next event is already END_TAG, and "" is returned.
     */
    private static String readText(final XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    /**
     * Consumes the whole subtree of the current start tag by counting depth. For <a><b/></a> the
     * depth goes 1→2 at <b>, 2→1 at </b> and 1→0 at </a>, leaving the parser on </a>.
     */
    public static void skip(final XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * Hashes the encoded public key of the first trusted-chain certificate with SHA-256,
     * Base64-encodes the hash without line breaks, and looks it up in knownPins. If the digest
     * algorithm is unavailable it throws SSLException, and an empty chain throws
     * SSLPeerUnverifiedException.
     */
    private static boolean validatePinning(X509TrustManagerExtensions trustManager, HttpsURLConnection connection,
                                           Set<String> knownPins) throws SSLException {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new SSLException(e);
        }

        // Only the first certificate of the trusted chain is checked
        for (X509Certificate cert : trustedChain(trustManager, connection)) {
            byte[] publicKey = cert.getPublicKey().getEncoded();
            digest.update(publicKey, 0, publicKey.length);
            String pin = Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
            if (knownPins.contains(pin)) {
                return true;
            }
            return false;
        }

        // Empty chain
        throw new SSLPeerUnverifiedException("Certificate pinning failure\n" +
                "  Peer certificate chain:\n");
    }

    private static List<X509Certificate> trustedChain(final X509TrustManagerExtensions trustManagerExtensions,
                                                      final HttpsURLConnection connection) {
        // If the peer is unverified this empty array is kept, which yields an empty chain.
        Certificate[] serverCerts = new Certificate[0];
        try {
            serverCerts = connection.getServerCertificates();
        } catch (SSLPeerUnverifiedException e) {
            e.getMessage();
        }
        // The certificates are copied into an X509Certificate array because checkServerTrusted
        // needs that type; a non-X509 element would throw ArrayStoreException.
        final X509Certificate[] untrustedCerts = Arrays.copyOf(serverCerts, serverCerts.length, X509Certificate[].class);

        final String host = connection.getURL().getHost();

        // Validates the chain against platform trust for the connection's host, with "RSA" as the
        // auth type, and returns the chain the trust manager builds. A CertificateException yields
        // null.
        try {
            return trustManagerExtensions.checkServerTrusted(untrustedCerts, "RSA", host);
        } catch (CertificateException e) {
            return null;
        }
    }

    /**
     * Opens a GET connection to the validated URL and returns true only when the pin check passes.
     * Any exception, including a pin mismatch, is logged and gives false. The connection is always
     * disconnected in finally, so nothing is read from it.
     */
    public static boolean ValidateURL(String strurl) {
        boolean returnValue = false;
        HttpsURLConnection urlConnection = null;
        try{
            TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustFactory.getTrustManagers();
            X509TrustManager trustManager = null;
            for (TrustManager t : trustManagers) {
                if (t instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) t;
                    break;
                }
            }
            X509TrustManagerExtensions trustManagerExt = new X509TrustManagerExtensions(trustManager);

            URL validatedUrl = new URL(CommonData.validateURL(strurl));
            Set<String> pinnedHashes = Collections.singleton(CommonData.certificateHashKey);

            urlConnection = (HttpsURLConnection)validatedUrl.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);

            urlConnection.connect();
            if(strurl.contains(strurl)) {
                if (validatePinning(trustManagerExt, urlConnection, pinnedHashes)) {
                    returnValue = true;
                }
            }
        }catch (Exception e){
            LogUtils.error(DEBUG_TAG,"Exception : ",e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return returnValue;
    }
}
