/*
 * Wraps HttpURLConnection for one URL and returns the response as an Object array of status code,
 * header map and body bytes. send drives each attempt: openConnection, then prepareRequest to set
 * options, headers and write the body, then readResponse, retrying on network errors. The live
 * connection, last response code, headers and body are held in fields, so prepareRequest,
 * setRequestHeaders, addRequestHeader and the getters need openConnection to have run first.
 */
package app.api;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Class for HttpConnections
 *
 */
public class HttpConnection {

    /**
     * Null until openConnection, and set back to null by disconnect.
     */
    HttpURLConnection connection;
    Map<String, List<String>> responseHeaders;
    URL url;
    byte[] responseBody;
    int responseCode;
    /**
     * Passed to the connection unchanged; with the default 0 the connection waits without limit.
     */
    private int readTimeout = 0;
    private int connectTimeout = 0;
    private int defaultConnectTimeout = 15000;
    private int defaultReadTimeout = 10000;
    /**
     * Extra attempts allowed by send, capped there at 5; 0 means a single attempt.
     */
    int retries = 0;

    /**
     * Constructor
     *
     * @param url URL
     */
    public HttpConnection(URL url) {
        responseBody = null;
        responseCode = -1;
        retries = 0;
        this.url = url;
    }

    private static void closeQuietly(Closeable aConnection) {
        try {
            if (aConnection != null) {
                aConnection.close();
            }
        } catch (IOException e) {
            AppLog.error("HttpClient", "Could not close response stream: " + e);
        }
    }

    /**
     * Read an input stream fully into a byte[]
     *
     * @param is InputStream
     * @return byte[]
     * @throws java.io.IOException IOException
     */
    public static byte[] readFully(InputStream is) throws IOException {
        // A null stream gives null, not an empty array; the stream is always closed afterwards,
        // and read errors are thrown.
        if (is == null) {
            return null;
        }
        BufferedInputStream isBuf = null;
        try {
            isBuf = new BufferedInputStream(is);
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            int read;
            // Reads in 512-byte chunks until end of stream.
            byte[] data = new byte[0x200];
            while ((read = isBuf.read(data)) != -1) {
                output.write(data, 0, read);
            }
            return output.toByteArray();
        } finally {
            if (isBuf != null) {
                isBuf.close();
            }
        }
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public int getRetries() {
        return retries;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    /**
     * Headers are set, not added, so each one replaces an existing value with the same name.
     */
    public void setRequestHeaders(HashMap<String, String> headers) {
        if (headers == null)
            return;
        Iterator<String> keys = headers.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            String val = headers.get(key);
            connection.setRequestProperty(key, val);
        }
    }

    /**
     * function to stop established conn
     */
    public void disconnect() {
        // Safe to call twice, since the field is cleared after the first call.
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    /**
     * Function to send HTTP request.
     *
     * @param method HTTP Request Method
     * @param contentType Content-Type
     * @param contentLength Content-Length
     * @param contentEncoding Content-Encoding
     * @param headers HTTP Headers
     * @param out Output Data bytes
     * @return HTTP Response
     *
     */

    public Object send(String method, String contentType, long contentLength, String contentEncoding, HashMap<String, String> headers, byte[] out) throws IOException {
        // The retry budget is the smaller of 5 and getRetries(): retries 2 allows three attempts,
        // retries 8 allows six.
        int maxRetries = 5;
        if (getRetries() < maxRetries) {
            maxRetries = getRetries();
        }
        Object resp = null;

        boolean done = false;
        boolean success = false;
        IOException ioe = null;

        boolean sent = false;
        do {
            try {
                sent = false;
                openConnection();
                prepareRequest(method, contentType, contentLength, contentEncoding, headers, out);
                // sent becomes true only once prepareRequest has returned with a non-null body.
                sent = out != null;
                resp = readResponse();

                ioe = null;
                success = true;
                done = true;
            } catch (IOException exception) {

                // Each failure ends the loop unless it is an unknown host, socket error or
                // timeout, budget remains, and the request is not a POST or PUT whose body was
                // already written.
                done = true;
                ioe = exception;

                // Retry if the server dropped connection.
                // Do not resend a POST or PUT once its body has been sent.
                if (((ioe instanceof UnknownHostException) ||
                        (ioe instanceof SocketException) ||
                        (ioe instanceof SocketTimeoutException)) &&
                        !(sent && ("POST".equals(method) || "PUT".equals(method)))) {

                    if (maxRetries > 0) {
                        maxRetries--;
                        try {
                            synchronized (this) {
                                // Pauses one second between attempts; an interrupt ends retrying,
                                // and the last exception is thrown below.
                                this.wait(1000);
                            }
                            done = false;

                        } catch (InterruptedException ie) {
                            done = true;
                        }
                    }
                }
            } finally {
                // A failed attempt drops its connection so the next attempt opens a fresh one;
                // after success the connection stays open for the header and status getters.
                if (!success) {
                    disconnect();
                }
            }
        } while (!done);

        // resp is null only when every attempt failed, and then ioe holds the last failure.
        if (resp == null) {
            throw ioe;
        }

        return resp;

    }

    /**
     * Configures the open connection and, for POST and PUT, writes the body. Content-Length is
     * added when contentLength is 0 or more, and redirects are not followed.
     */
    public void prepareRequest(String method, String contentType, long contentLength, String contentEncoding,
                               HashMap<String, String> headers, byte[] out) throws IOException {

        //Set read timeout
        connection.setReadTimeout(getReadTimeout());
        //Set Connection timeout.
        connection.setConnectTimeout(getConnectTimeout());

        //Disable auto redirect
        connection.setInstanceFollowRedirects(false);
        
        //Set HTTP Method
        connection.setRequestMethod(method);

        //Disable HTTP Caching
        connection.setUseCaches(false);

        //Set Content Type
        if (contentType != null)
            addRequestHeader("Content-Type", contentType);

        //Set Content length.
        if (contentLength >= 0)
            addRequestHeader("Content-Length", Long.toString(contentLength));

        //Set Content Encoding.
        if (contentEncoding != null)
            addRequestHeader("Content-Encoding", contentEncoding);

        // Set Custom Header(s).
        setRequestHeaders(headers);

        // Only GET requests gzip and bypass caches; readResponse undoes the gzip when the server
        // applies it.
        if ("GET".equals(method)) {
            connection.setRequestProperty("Accept-Encoding", "gzip");
            connection.setRequestProperty("Cache-Control", "max-age=0");

        } else if ("POST".equals(method) || "PUT".equals(method)) {
            connection.setDoOutput(true);
            // A length that fits in an int is streamed as fixed length; a negative length such as
            // -1 switches to chunked mode with the default chunk size.
            if (contentLength >= 0 && contentLength <= Integer.MAX_VALUE) {
                connection.setFixedLengthStreamingMode((int) contentLength);
            } else {
                connection.setChunkedStreamingMode(0);
            }

            // Methods other than POST and PUT never write a body, even when out is non-null.
            if (out != null) {
                DataOutputStream writeStream = new DataOutputStream(connection.getOutputStream());
                try {
                    writeStream.write(out);
                    writeStream.flush();
                } finally {
                    writeStream.close();
                }
            }
        }

    }

    public Object readResponse() throws IOException {
        IOException exception = null;
        InputStream in = null;
        try {
            in = connection.getInputStream();
            String contentEncoding = getContentEncoding();
            AppLog.verbose("HttpClient", "Content Encoding: " + contentEncoding);
            if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
                AppLog.verbose("HttpClient", "Converting to GZIPInputStream");
                in = new GZIPInputStream(in);
            }
        } catch (IOException e) {
            // HttpURLConnection throws from getInputStream for error statuses, so the error stream
            // is read instead.
            exception = e;
            in = connection.getErrorStream();
        }

        // When no error stream exists, a status of 400 or more gives an empty body and other
        // statuses rethrow: a 404 with no body returns length 0, while a failure before any status
        // is rethrown.
        if (in == null && exception != null) {
            int status = -1;
            try {
                status = connection.getResponseCode();
            } catch (IOException ignored) {
            }
            if (status < 400) {
                throw exception;
            }
            in = new ByteArrayInputStream(new byte[0]);
        }

        try {
            responseBody = readFully(in);
        } finally {
            closeQuietly(in);
        }

        // Status and headers are read after the body, so a status that fails to arrive here throws
        // after the body is stored.
        responseCode = connection.getResponseCode();
        responseHeaders = connection.getHeaderFields();
        AppLog.verbose("HttpClient", "Received HTTP response, Status=" + responseCode);
        AppLog.verbose("HttpClient", "Response Headers:" + responseHeaders);
        AppLog.verbose("HttpClient", "Response Body length:" + (responseBody == null ? 0 : responseBody.length));
        // Index 0 is the Integer status, 1 the header map, 2 the body bytes, which may be null.
        return new Object[]{responseCode, responseHeaders, responseBody};

    }

    /**
     * Add the Request Header Property to conn.
     *
     * @param key    the Header key
     * @param headers headers
     */
    public void addRequestHeader(String key, String headers) {
        connection.addRequestProperty(key, headers);
    }

    /**
     * Open the connection to the URL.
     */
    public void openConnection() throws IOException {
        // Creates a new connection object for the stored URL; no network traffic happens until the
        // request is prepared and read.
        connection = (HttpURLConnection) this.url.openConnection();
    }

    /**
     * Get Content Encoding Type
     *
     * @return content encoding type
     */
    public String getContentEncoding() {
        return connection.getContentEncoding();
    }

    /**
     * Get Content Type
     *
     * @return Content Type
     */
    public String getContentType() {
        return connection.getContentType();
    }
}
