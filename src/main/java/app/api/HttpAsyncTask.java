/*
 * Runs one HTTP request on a background thread and hands the outcome to a callback as an
 * ApiClient.ApiResponse. doInBackground reads eight positional parameters: host, URL, method,
 * content type, header map, body, callback and request id. It builds an HttpConnection, encodes
 * the body according to the method and content type, and turns the returned status array into a
 * response. Exceptions become body-less responses through deliverError, with a status chosen from
 * the exception type. The callback runs on the task's worker thread, and the connection is
 * disconnected on every handled path.
 */
package app.api;

import android.os.AsyncTask;

import app.model.CreateFileRequest;
import com.calterex.internal.mesh.client.api.ApiException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * httpAsync Task.
 */
public class HttpAsyncTask extends AsyncTask<Object, String, Void> {
    /**
     * Encodes the body as UTF-8 JSON bytes through ApiClient.serialize. A null body or a null
     * serialization result gives null, which the POST/PUT branch sends with a declared length of
     * 0.
     */
    private byte[] serializeBody(Object body) throws ApiException {
        byte[] byteArrayBody;
        if (body != null) {
            String bodyInJson = ApiClient.serialize(body);
            byteArrayBody = bodyInJson != null ? bodyInJson.getBytes(Charset.forName("UTF-8")) : null;
            AppLog.verbose("HttpAsyncTask","body:" + body + ", serialize json body: "+bodyInJson +", byte array"+ Arrays.toString(byteArrayBody));
        } else {
            byteArrayBody = null;
        }
        return byteArrayBody;
    }

    @Override
    protected Void doInBackground(Object... params) {
        // Callers must pass exactly eight values in this order, because these casts run before the
        // try block. The host is only logged; the connection is built from the URL alone.
        String host = (String) params[0];
        String url = (String) params[1];
        String httpMethod = (String) params[2];
        String m_contentType = (String) params[3];
        HashMap headers = (HashMap) params[4];
        Object body = params[5];
        String str_errorBody = null;

        ApiClient.ResponseCallback response = (ApiClient.ResponseCallback) params[6];
        Integer requestId = (Integer) params[7];
        AppLog.debug("HttpAsyncTask"," === Details of request field ===");
        AppLog.debug("HttpAsyncTask","Host : "+host);
        AppLog.debug("HttpAsyncTask","Url : "+url);
        AppLog.debug("HttpAsyncTask","HttpMethod : "+httpMethod);
        AppLog.debug("HttpAsyncTask","ContentType : "+m_contentType);
        AppLog.debug("HttpAsyncTask","Headers : "+headers);

        Object[] namedArgs;
        HttpConnection connection = null;
        // Set just before the success callback runs. If that callback throws, the exception is
        // logged but no second, error response is sent for the same request.
        boolean delivered = false;
        try {
            connection = new HttpConnection(new URL(url));
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(30000);
            connection.setRetries(3);
            if (("POST".equals(httpMethod)) || ("PUT".equals(httpMethod))) {
                // A binary upload expects the body to be a CreateFileRequest. Its content stream
                // is read in full, and the declared length is the number of bytes read. The
                // caller's Content-Length header must parse as a number, otherwise the generic
                // catch reports 500. That header is then removed from the caller's own map.
                if (m_contentType.equals("application/octet-stream")) {
                    ByteArrayInputStream data = ((CreateFileRequest) body).getContent();
                    byte[] byteArrayBody = HttpConnection.readFully(data);
                    long contentLength = Long.parseLong((String) headers.get("Content-Length"));
                    AppLog.debug("HttpAsyncTask","contentType: " + m_contentType + ", contentLength: "+ contentLength +", data " + data +", byteArrayBody "+ Arrays.toString(byteArrayBody));
                    headers.remove("Content-Length");
                    namedArgs = (Object[]) connection.send(httpMethod, m_contentType, byteArrayBody != null ? (long) byteArrayBody.length : 0L, null, headers, byteArrayBody);
                } else {
                    // Only an empty string is replaced here. A null content type already fails the
                    // equals call above and ends as status 500.
                    if (m_contentType.isEmpty()) {
                        m_contentType = "application/json";
                    }
                    byte[] byteArrayBody = serializeBody(body);
                    namedArgs = (Object[]) connection.send(httpMethod, m_contentType, byteArrayBody != null ? (long) byteArrayBody.length : 0L, null, headers, byteArrayBody);
                }
            } else {
                // Methods other than POST and PUT serialize the body the same way but always
                // declare a length of 0.
                byte[] b_requestBody = serializeBody(body);
                namedArgs = (Object[]) connection.send(httpMethod, m_contentType, 0L, null, headers, b_requestBody);
            }
            AppLog.verbose("HttpAsyncTask","response: status " + namedArgs[0] + " , headers " + namedArgs[1] + " , body " + namedArgs[2]);
            ApiClient.ApiResponse apiresp = new ApiClient.ApiResponse();
            // namedArgs holds the status, headers and body bytes at indices 0, 1 and 2. For
            // example, 204 gives body "", 201 decodes the bytes with the platform default charset,
            // and 404 gives a null body.
            int int_resp = (int) namedArgs[0];
            if (int_resp == 204) {
                apiresp.body ="";
            } else if (int_resp >= 200 && int_resp< 300  ) {
                apiresp.body = new String((byte[]) namedArgs[2]);

            } else {
                apiresp.body = null;
                // For a status outside 2xx, the error text is kept only when the content type
                // contains "json" in any letter case, for example "application/problem+json". With
                // no content type, errorBody is not assigned at all.
                if (connection.getContentType() != null) {
                    if (connection.getContentType().toLowerCase().contains("json")) {
                        str_errorBody = new String((byte[]) namedArgs[2]);
                        apiresp.errorBody = str_errorBody;
                    } else {
                        apiresp.errorBody = null;
                    }
                }
            }
            apiresp.status = (int) namedArgs[0];
            apiresp.seqNo = requestId;
            AppLog.debug("HttpAsyncTask"," === Details of Response Data ===");
            AppLog.debug("HttpAsyncTask","RequestId: "+apiresp.seqNo);
            AppLog.debug("HttpAsyncTask","Status: "+apiresp.status);
            AppLog.debug("HttpAsyncTask","Response: "+apiresp.body);
            AppLog.debug("HttpAsyncTask","Response error: "+apiresp.errorBody);
            delivered = true;
            response.onResponse(apiresp);
        } catch (IOException e) {
            AppLog.error("HttpAsyncTask","IO Exception : "+e);
            // ConnectException must be tested before the broader SocketException branch, because
            // it is a subclass of it. Otherwise a refused connection would always map to -1002.
            // SSL failures, UnknownHostException and MalformedURLException are separate
            // IOException types and get their own statuses.
            int status;
            if(e instanceof UnknownHostException){
                status = -1003;
            }
            else if(e instanceof MalformedURLException){
                status = 400;
            }
            else if(e instanceof SSLHandshakeException || e instanceof SSLPeerUnverifiedException){
                status = 401;
            }
            else if(e instanceof ConnectException){
                // For example, a ConnectException whose message holds "Connection refused" gives
                // 400, while any other connect failure gives -1002.
                if(e.getMessage().contains("Connection refused") || e.getMessage().contains("The operation timed out" )){
                    status = 400;
                }
                else{
                    status = -1002;
                }

            }
            else if(e instanceof java.net.SocketException ||  e instanceof ProtocolException || e instanceof SocketTimeoutException){
                status = -1002;
            }
            else{
                status = 500;
            }

            deliverError(response, requestId, status);
        }
        catch (ApiException m_apiEx) {
            AppLog.error("HttpAsyncTask","API Exception : "+m_apiEx);
            if (!delivered) {
                deliverError(response, requestId, 500);
            }
        }
        catch (Exception ex) {
            // Catches runtime failures such as a bad cast, a NumberFormatException or a null
            // content type, and reports them as 500 unless a response was already delivered.
            AppLog.debug("HttpAsyncTask","Exception: "+ex );
            if (!delivered) {
                deliverError(response, requestId, 500);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;

    }

    /**
     * Answers the request with the given status and no body. A failing callback must not escape
     * the task (or ResponseLinkHandler's retry), so its exception is dropped.
     */
    static void deliverError(ApiClient.ResponseCallback response, Integer requestId, int status) {
        // The request id travels in seqNo so that the caller can match the error to the request
        // that failed.
        ApiClient.ApiResponse apiresp = new ApiClient.ApiResponse();
        apiresp.status = status;
        apiresp.body = null;
        apiresp.seqNo = requestId;
        try {
            response.onResponse(apiresp);
        } catch (ApiException io) {
            //internal error, ignored
        }
    }


}
