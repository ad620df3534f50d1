/*
 * Sends API requests through HttpAsyncTask and converts JSON payloads to and from model objects.
 * Requests take one of two paths, chosen by the configured channel. On the gateway channel the
 * whole request is wrapped in an encrypted JSON envelope and posted to the server URL plus the
 * session id, and the reply is sequence-checked and decrypted before the caller sees it. On the
 * direct channel the URL is built from folder, apiName and the query string. Each dispatched
 * request gets an id in a static pending set, and the id is removed when its response callback
 * fires.
 */
package app.api;

import android.util.Base64;

import com.calterex.internal.mesh.client.api.ApiException;
import com.fasterxml.jackson.databind.type.CollectionType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import app.model.ActionGetActionAck;
import app.model.ActionGetActionAckResponse;
import app.model.CreateFileRequest;
import app.model.DecryptedBody;
import app.model.EncryptedBody;
import app.model.ErrorInfo;
import app.model.ErrorResponse;
import app.model.GetFileResponse;
import app.model.SecureMessageRequest;
import app.mesh.Crypto;
import app.mesh.MeshConfig;

@SuppressWarnings("unused")
public class ApiClient {

    private static Integer initialId = 0;
    private static ApiClient instance = new ApiClient();
    /**
     * Shared by all callers; since nextTaskId pre-increments, the first id handed out is 1.
     */
    private static Integer taskCounter = initialId;
    /**
     * Ids of requests dispatched but not yet answered; filled in registerTask and emptied by seqNo
     * in the response callback.
     */
    private static Set<Integer> pendingTasks = new HashSet<>();
    private boolean initialized = false;

    /**
     * Merged only into direct-channel requests, and only for keys the caller's header map does not
     * already contain.
     */
    private Map<String, String> defaultHeaders = new HashMap<>();

    /**
     * Allocates the next id and records it as pending before the HTTP task starts, so the callback
     * can remove it by the same number.
     */
    private static Integer registerTask() {
        Integer taskId = nextTaskId();
        pendingTasks.add(taskId);
        return taskId;
    }

    /**
     * Result handed to ResponseCallback; on the gateway channel status, body and errorBody are
     * replaced by the decrypted inner values, and seqNo is -1 when a request is refused before
     * dispatch.
     */
    public static class ApiResponse {
        public Integer status; // HTTP Status Code
        public String body; // Response Body
        public String errorBody;
        public Integer seqNo; // Task ID
    }

    public interface ResponseCallback {
        /**
         * Response callback
         *
         * @param response ApiResponse
         * @throws com.calterex.internal.mesh.client.api.ApiException ApiException
         */
        void onResponse(ApiResponse response) throws ApiException;
    }

    /**
     * Chooses a decoding by containerType and cls: a JSON list, a bare string, file content, an
     * action-ack list whose entries are retyped, or plain JSON through the shared mapper. Any
     * IOException from the mapper becomes an ApiException with status 500.
     */
    @SuppressWarnings("unchecked")
    public static Object deserialize(String response, String containerType, Class cls) throws ApiException {

        try {
            // The element type comes from cls, so "[{...},{...}]" with cls X yields a List of X.
            if ("List".equals(containerType)) {
                CollectionType javaType = JsonMappers.getMapper().getTypeFactory().constructCollectionType(List.class, cls);
                List<?> result = (List<?>) JsonMappers.getMapper().readValue(response, javaType);
                return result;
            } else if (String.class.equals(cls)) {
                // Strips one pair of surrounding quotes: "\"abc\"" gives abc; a lone quote
                // character has length 1 and is returned unchanged.
                return (response != null && response.startsWith("\"") && response.endsWith("\"") && response.length() > 1) ? response.substring(1, response.length() - 1) : response;
            } else if (GetFileResponse.class.equals(cls)) {
                // Responses of length 0 or 1, and null, skip this wrapping and come back as the
                // raw string, not as a GetFileResponse.
                if (response != null && response.length() > 1) {
                    GetFileResponse gfResponse = new GetFileResponse();
                    // Gateway content arrives Base64-encoded and is decoded to raw bytes; direct
                    // content is taken as the UTF-8 bytes of the string.
                    if (isGatewayChannel(null)) {
                        ByteArrayInputStream is = new ByteArrayInputStream(Base64.decode(response,
                                Base64.DEFAULT));
                        gfResponse.setContent(is);
                    } else {
                        gfResponse.setContent(new ByteArrayInputStream(response.getBytes(StandardCharsets.UTF_8)));
                    }
                    return gfResponse;
                } else {
                    return response;
                }
            } else if (ActionGetActionAckResponse.class.equals(cls)) {

                if (response != null && response.length() > 0) {
                    ActionGetActionAckResponse aac = (ActionGetActionAckResponse) JsonMappers.getMapper().readValue(response, cls);

                    List<ActionGetActionAck> ackResponses = aac.getSetAction();
                    if (ackResponses != null && ackResponses.size() > 0) {
                        for (ActionGetActionAck entry : ackResponses) {

                            // This is the HashMap which will be converted
                            // to corresponding Mesh Model object
                            HashMap<String, Object> action =
                                    (HashMap<String, Object>) entry.getAction();

                            if (action != null) {
                                // Each action arrives from Jackson as a generic map; its modelname
                                // and messagename entries pick the concrete class, and an empty
                                // resolved name leaves the map in place.
                                String modelName = (String) action.get("modelname");
                                String msgName = (String) action.get("messagename");
                                String mName = ModelNameResolver.resolve(modelName, msgName);
                                if (!mName.isEmpty()) {
                                    try {
                                        // The class is looked up by name in the model package, the
                                        // map is turned back into JSON text, and that text is
                                        // deserialized again as the resolved type, replacing the
                                        // map in the entry.
                                        Class<?> sampleType = Class.forName("com.calterex.internal.mesh.client.api.model." + mName);
                                        JSONObject jsonObject = new JSONObject(action);
                                        String resp = jsonObject.toString();
                                        Object res = deserialize(resp, "", sampleType);
                                        if (res != null) {
                                            entry.setAction(res);
                                        }
                                    } catch (ClassNotFoundException ex) {
                                        // An unknown class name is only logged; that entry keeps
                                        // its raw map and the rest of the list is still processed.
                                        AppLog.verbose("APIInvoke", "deserialize ActionGetActionAckResponse exception case: " + ex);
                                    }
                                }

                            }

                        }
                    }
                    return aac;
                }
                return response;
            }

            // Every other type is read straight from JSON; a null response string reaches the
            // mapper as is.
            return JsonMappers.getMapper().readValue(response, cls);

        } catch (IOException e) {
            throw new ApiException(
                    500,
                    e.getMessage());
        }
    }

    /**
     * Uses the filtered mapper, unlike deserialize; a null object gives null, and any writing
     * failure becomes an ApiException with status 500.
     */
    public static String serialize(Object obj) throws ApiException {
        String result;
        if (obj != null) {
            try {
                result = JsonMappers.getFilteredMapper().writeValueAsString(obj);
            } catch (Exception e) {
                throw new ApiException(500, e.getMessage());
            }
        } else {
            result = null;
        }
        return result;
    }

    private static Integer nextTaskId() {
        return ++taskCounter;
    }

    private static void unregisterTask(Integer taskId) {
        pendingTasks.remove(taskId);
    }

    /**
     * The result depends only on the channel configured in MeshConfig; the folder argument is not
     * read.
     */
    private static boolean isGatewayChannel(String folder) {
        return MeshConfig.ChannelType.CHANNEL_GATEWAY ==
                MeshConfig.getChannel();
    }

    /**
     * Returns its argument unchanged, so query keys, values and gateway headers are used exactly
     * as given.
     */
    public String encodeParam(String aResourcePath) {
        return aResourcePath;
    }

    /**
     * Builds the request for the active channel, dispatches it and returns the task id, or -1 when
     * the gateway refuses for lack of authentication. The callback gets the final ApiResponse,
     * decrypted on the gateway channel. queryParams must be mutable for PATCH, headerParams must
     * be non-null on the direct channel, and on the gateway channel apiName needs at least five
     * "/"-separated tokens when folder is empty.
     */
    public int invokeAPI(String folder, String apiName, String method, Map<String, String> queryParams,
                         Object body, Map<String, String> headerParams, String contentType, ResponseCallback callback) throws ApiException {
        AppLog.debug("APIInvoke", "---------------------------- invokeAPI --------------------------");

        String methodName = method;
        // PATCH travels as a POST carrying _method=PATCH in the query; queryParams is modified in
        // place.
        if (method.equalsIgnoreCase("PATCH")) {
            queryParams.put("_method", "PATCH");
            methodName = "POST";
        }
        //Separate all the query params
        StringBuilder queryParamBuffer = new StringBuilder();
        String key;
        // Entries with null values are skipped and the first kept pair gets "?": {a=1, b=null,
        // c=x} gives ?a=1&c=x, in the map's iteration order.
        for (Object o : queryParams.keySet()) {
            key = (String) o;
            String value = queryParams.get(key);
            if (value == null) {
                continue;
            }

            if (queryParamBuffer.toString().length() == 0) {
                queryParamBuffer.append("?");
            } else {
                queryParamBuffer.append("&");
            }
            queryParamBuffer.append(encodeParam(key)).append("=")
                    .append(encodeParam(value));
        }

        String fullServerUrl = null;
        byte[] encryptedBodyBytes;
        Object contentBody;
        // Body handed to the HTTP task; replaced by the secured envelope on the gateway channel
        Object payload = body;
        String requestContentType = contentType;

        // Request Headers
        Map<String, String> requestHeaders;

        // Gateway path: the real method, relative URL, headers and body are serialized into an
        // inner object, encrypted, and sent as the body of an outer JSON POST.
        if (isGatewayChannel(apiName)) {
            // Check if the session exists and is authenticated
            if (!SessionManager.getInstance().getSessionData().isAuthenticated()) {
                ApiResponse response = new ApiResponse();
                ErrorResponse errorResponse = new ErrorResponse();
                ErrorInfo errorInfo = new ErrorInfo();
                errorInfo.setErrorCode(Integer.toString(HttpURLConnection.HTTP_UNAUTHORIZED));
                errorInfo.setMessage("Not authenticated");
                errorResponse.setStatusCode(HttpURLConnection.HTTP_UNAUTHORIZED);
                List<ErrorInfo> serverErrors = new ArrayList<ErrorInfo>();
                serverErrors.add(errorInfo);
                errorResponse.setErrors(serverErrors);
                response.status = HttpURLConnection.HTTP_UNAUTHORIZED;
                response.seqNo = -1;
                response.errorBody = serialize(errorResponse);
                response.body = "Not authenticated";
                callback.onResponse(response);
                return response.seqNo;
            }

            String sessionUID = SessionManager.getInstance().getSessionData().getSessionId();
            SecureMessageRequest securedBody = new SecureMessageRequest();
            payload = securedBody;
            EncryptedBody encryptedBody = new EncryptedBody();
            fullServerUrl = MeshConfig.getServerUrl();
            // Every gateway request goes to the same server URL with the session id appended as
            // the last path segment.
            fullServerUrl = fullServerUrl + "/" + sessionUID;

            if (!folder.isEmpty()) {
                String splitPath = folder.substring(folder.lastIndexOf("/") + 1);
                encryptedBody.setUrl("/" + splitPath + apiName + queryParamBuffer.toString());
            } else {
                if (apiName != null) {
                    String[] tokens = apiName.split("/");
                    StringBuffer relativeURL = new StringBuffer();
                    for (int i = 5; i < tokens.length; i++) {
                        relativeURL.append("/")
                                .append(tokens[i]);
                    }
                    encryptedBody.setUrl(relativeURL.toString() + queryParamBuffer.toString());

                    if (folder.isEmpty()) {
                        StringBuffer folderURL = new StringBuffer();
                        for (int i = 0; i < 5; i++) {
                            folderURL.append(tokens[i])
                                    .append("/");
                        }
                        folder = folderURL.toString();
                    }
                }
            }

            // Binary uploads are accepted only as CreateFileRequest and carried as unwrapped
            // Base64 text; any other body type leaves the inner body unset.
            if (contentType.equalsIgnoreCase("application/octet-stream")) {
                if (body instanceof CreateFileRequest) {
                    CreateFileRequest req = (CreateFileRequest) body;
                    ByteArrayInputStream bis = req.getContent();
                    // For a ByteArrayInputStream, available() is the count of unread bytes, so one
                    // read takes the rest of the content.
                    byte[] buf = new byte[bis.available()];
                    bis.read(buf, 0, buf.length);
                    contentBody = buf;
                    try {
                        encryptedBody.setBody(Base64.encodeToString((byte[]) contentBody, Base64.NO_WRAP));
                    } catch (Exception e) {
                        AppLog.debug("APIInvoke", e.toString());
                    }

                }
            } else {
                // Any other content type carries the body as serialized JSON text, or null for a
                // null body.
                encryptedBody.setBody(serialize(body));
            }

            encryptedBody.setMethod(methodName);

            // Caller headers with null values are dropped and the rest go inside the encrypted
            // object.
            requestHeaders = new HashMap<String, String>();
            if (headerParams != null) {
                for (String s : headerParams.keySet()) {
                    String value = headerParams.get(s);
                    // skip null header params.
                    if (value != null) {
                        requestHeaders.put(encodeParam(s), encodeParam(value));
                    }
                }
            }

            // Added after the caller headers, so it replaces any Content-Type the caller supplied.
            requestHeaders.put("Content-Type", contentType);
            encryptedBody.setHeaders(requestHeaders);
            AppLog.debug("APIInvoke", "encryptedBody prepared, method: " + methodName);

            SessionInfo session = SessionManager.getInstance().getSessionData();
            // The session counter is advanced before each gateway request and serves both as the
            // envelope sequence number and as the counter passed to Crypto.crypt: a counter of 7
            // sends sequence number 8.
            session.setRetryCount(session.getRetryCount() + 1);
            securedBody.setSequenceNumber(session.getRetryCount());
            String requestBody = serialize(encryptedBody);
            // The serialized inner object is encrypted with the session key and encryption key,
            // and the result is Base64-encoded without line breaks into the outer envelope.
            encryptedBodyBytes = Crypto.crypt(true,
                    requestBody.getBytes(StandardCharsets.UTF_8),
                    session.getSessionKey(),
                    session.getRetryCount(),
                    session.getEncKey());

            securedBody.setBody(Base64.encodeToString(encryptedBodyBytes, Base64.NO_WRAP));

            // The outer request is given a fresh empty header map; the caller's headers travel
            // only inside the encrypted object.
            requestHeaders = new HashMap<String, String>();
            if (headerParams != null) {
                for (String s : headerParams.keySet()) {
                }
            }

            // The outer request is always a JSON POST, whatever the caller's method and content
            // type were.
            methodName = "POST";
            requestContentType = "application/json";

        } else {

            String splitPath = "";
            if (!folder.isEmpty()) {
                splitPath = folder.substring(folder.lastIndexOf("/") + 1);
                splitPath = "/" + splitPath;
            }

            fullServerUrl = splitPath + apiName + queryParamBuffer.toString();
            requestHeaders = new HashMap<String, String>();
            // Caller headers are copied first, including null values, and defaults fill in only
            // missing keys.
            for (String s : headerParams.keySet()) {
                requestHeaders.put(s, headerParams.get(s));
            }
            for (String s : defaultHeaders.keySet()) {
                if (!headerParams.containsKey(s)) {
                    requestHeaders.put(s, defaultHeaders.get(s));
                }
            }
        }

        Integer taskId;

        try {
            HttpAsyncTask ht = new HttpAsyncTask();
            taskId = registerTask();
            String finalFolder;

            if (folder.isEmpty()) {
                finalFolder = "";
            } else {
                finalFolder = folder.substring(0, folder.lastIndexOf("/"));
            }

            final String requestPath = fullServerUrl;

            // The callback wraps the caller's: it clears the pending id, decrypts gateway replies,
            // then forwards the result.
            ht.execute(finalFolder, finalFolder.concat(fullServerUrl), methodName, requestContentType, requestHeaders, payload, new ResponseCallback() {

                @Override
                public void onResponse(ApiResponse response) throws ApiException {
                    System.out.print("Response received " + response);

                    unregisterTask(response.seqNo);
                    if (isGatewayChannel(requestPath))
                        response = decryptResponse(response);
                    callback.onResponse(response);
                }

                private ApiResponse decryptResponse(ApiResponse response) {
                    AppLog.debug("APIInvoke", "Decrypted response: " + response.status);
                    // The expected inbound sequence number is kept in the session's expiry-time
                    // field and advanced once per response, whatever its status, before the reply
                    // is checked.
                    int expectedSeqNum = SessionManager.getInstance().getSessionData().getExpiryTime();
                    expectedSeqNum++;
                    SessionManager.getInstance().getSessionData().setExpiryTime(expectedSeqNum);
                    switch (response.status) {

                        case HttpURLConnection.HTTP_OK:
                            try {
                                SecureMessageRequest secureMessage = (SecureMessageRequest) deserialize(response.body, "", SecureMessageRequest.class);
                                //Verify sequence number
                                Integer seqnum = secureMessage.getSequenceNumber();
                                // A mismatch within five is accepted and resynchronises the
                                // counter: expecting 10 and receiving 13 stores 13. Receiving 16
                                // or 4 is outside the window, so status becomes 419, the session
                                // is renewed and the body is returned still encrypted.
                                if (seqnum != expectedSeqNum) {
                                    AppLog.debug("APIInvoke", "## Invalid SeqNo ##  expected: " + expectedSeqNum + " received: " + secureMessage.getSequenceNumber());
                                    // Sequence number more than 5 away from the expected one: report session expiry and renew.
                                    if (seqnum > expectedSeqNum + 5 || seqnum < expectedSeqNum - 5) {
                                        response.status = 419;
                                        try {
                                            SessionManager.getInstance().renewSession();
                                        } catch (Exception e) {
                                            AppLog.debug("APIInvoke", e.getMessage());
                                        }
                                        return response;
                                    }
                                    SessionManager.getInstance().getSessionData().setExpiryTime(seqnum);
                                }

                                // Decryption uses the session nonce and MAC key with the sequence
                                // number the server sent, not the expected one.
                                byte[] decryptedData = Crypto.crypt(false,
                                        Base64.decode(secureMessage.getBody().getBytes(StandardCharsets.UTF_8), Base64.DEFAULT),
                                        SessionManager.getInstance().getSessionData().getNonce(),
                                        secureMessage.getSequenceNumber(),
                                        SessionManager.getInstance().getSessionData().getMacKey());

                                String responseBody = new String(decryptedData);
                                AppLog.debug("APIInvoke", "Len: " + responseBody.length());
                                DecryptedBody decryptedBody = (DecryptedBody) deserialize(responseBody, "", DecryptedBody.class);
                                AppLog.debug("APIInvoke", "Decrypted SeqNo [" + secureMessage.getSequenceNumber() + "]");
                                // The outer 200 only signals transport; the status the caller sees
                                // is the one inside the decrypted object.
                                int status = Integer.parseInt(decryptedBody.getStatus());
                                response.status = status;

                                // 200, 201, 202 and 204 put the inner body into body; every other
                                // inner status puts it into errorBody.
                                switch (response.status) {
                                    case HttpURLConnection.HTTP_OK:
                                    case HttpURLConnection.HTTP_CREATED:
                                    case HttpURLConnection.HTTP_ACCEPTED:
                                    case HttpURLConnection.HTTP_NO_CONTENT:
                                        response.body = decryptedBody.getBody();
                                        break;
                                    default:
                                        response.errorBody = decryptedBody.getBody();
                                }

                            } catch (ApiException e) {
                                e.printStackTrace();
                                // A reply that cannot be parsed as JSON is reported to the caller
                                // as a 500 carrying the parser message.
                                response.status = HttpURLConnection.HTTP_INTERNAL_ERROR;
                                response.errorBody = e.getMessage();
                            }
                            AppLog.debug("APIInvoke", "Response Status: " + response.status);
                            break;
                        // These statuses, and any status not listed, pass through with the
                        // encrypted body untouched.
                        case HttpURLConnection.HTTP_BAD_REQUEST:
                        case HttpURLConnection.HTTP_NOT_FOUND:
                            AppLog.debug("APIInvoke", "## Invalid request ##");
                            break;
                        // The server's session-expiry status triggers a renewal, whose failure is
                        // only logged; the response still reaches the caller.
                        case 419:
                            AppLog.debug("APIInvoke", "## Session Expired ##");
                            try {
                                SessionManager.getInstance().renewSession();
                            } catch (Exception e) {
                                AppLog.debug("APIInvoke", e.getMessage());
                            }
                            break;

                        // Marks the session expired, so the next gateway call through invokeAPI
                        // fails its authentication check if the session then reports
                        // unauthenticated.
                        case HttpURLConnection.HTTP_UNAUTHORIZED:
                        case HttpURLConnection.HTTP_FORBIDDEN:
                            AppLog.debug("APIInvoke", "## Authentication Expired ##");
                            SessionManager.getInstance().markExpired();
                            break;
                        default:
                            AppLog.debug("APIInvoke", "## Invalid response ##" + response.status);
                            break;
                    }
                    return response;
                }

            }, taskId);

        } catch (Exception ex) {
            AppLog.verbose("APIInvoke", "Invoke API exception: " + ex.getMessage());
            ex.printStackTrace();

            // Failures while setting up or starting the task reach the caller as an ApiException
            // with status 500.
            throw new ApiException(
                    500,
                    ex.getMessage());
        }
        return taskId;
    }

    /**
     * Returns the single eagerly created instance.
     */
    public static ApiClient getInstance() {
        return instance;
    }
}
