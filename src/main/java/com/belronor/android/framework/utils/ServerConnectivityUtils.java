/*
 * Fetches XML over HTTP and streams it into a SAX content handler. executeHTTPGetAndParseXML opens
 * the connection with 15-second connect and read timeouts, requires a 200 answer and hands the
 * body to parseXML. Network and I/O failures reach the caller as ConnectionException, and parser
 * failures as XmlParseException.
 */
package com.belronor.android.framework.utils;

import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.exception.XmlParseException;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * HTTP access to the app's servers.
 */
public final class ServerConnectivityUtils {

    private static final int TIMEOUT_MS = 15000;

    private ServerConnectivityUtils() {
    }

    /**
     * Fetches the URL and feeds the answer to the handler through a namespace-aware SAX parser.
     */
    public static void executeHTTPGetAndParseXML(String url, ContentHandler handler)
            throws ConnectionException, XmlParseException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // getResponseCode sends the request, so any status but 200 fails here before the body
            // is read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new ConnectionException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                parseXML(in, handler);
            }
        } catch (IOException e) {
            throw new ConnectionException("Failed to fetch " + url, e);
        } finally {
            // Runs on success and on every failure, so the connection is released even when
            // parsing throws.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static void parseXML(InputStream in, ContentHandler handler) throws IOException, XmlParseException {
        try {
            final SAXParserFactory factory = SAXParserFactory.newInstance();
            // With namespace awareness the handler's element callbacks get namespace URIs and
            // local names.
            factory.setNamespaceAware(true);
            final XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(handler);
            reader.parse(new InputSource(in));
        } catch (SAXException | ParserConfigurationException e) {
            // Only SAX and parser-setup errors are wrapped here; an IOException from the stream
            // passes through, and the fetch path turns it into a ConnectionException.
            throw new XmlParseException(e.getMessage(), e);
        }
    }
}
