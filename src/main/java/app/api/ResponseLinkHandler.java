/*
 * Polls a server status URL for a long-running request until the server reports it complete or an
 * attempt limit is reached. enqueue records a PendingRequest in a synchronized map keyed by
 * request id. It then blocks the caller for the first-poll delay and calls submitRequest.
 * submitRequest sends a GET, and its callback parses the reply. The callback either delivers a
 * final response and drops the entry, or schedules a one-shot Timer task that bumps the attempt
 * count and calls submitRequest again. The map and each request's attempt count and URL are shared
 * between the caller's thread, HTTP callbacks and timer threads.
 */
package app.api;

import android.os.Build;

import com.calterex.internal.mesh.client.api.ApiException;

import app.model.ResponseLink;
import app.mesh.MeshConfig;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * ResponseLinkHandler polls the status URL of a request until the server reports it as completed.
 */

public class ResponseLinkHandler {
    /**
     * Mutable per-request polling state. attempt starts at 1 and is raised before each
     * resubmission. url may be replaced by a status_url from a reply.
     */
    private static class PendingRequest {
        private ApiClient apiClient;
        private String url;
        private String method;
        private String contentType;
        private Map<String, String> headers;
        private ApiClient.ResponseCallback callback;
        private Integer requestId;
        private Integer attempt;
        private Date lastAttempt;
        private Boolean notifyOnEachAttempt;
    }

    /**
     *  static instance is the singleton object of ResponseLinkHandler
     */
    private static ResponseLinkHandler INSTANCE = new ResponseLinkHandler();

    public static ResponseLinkHandler getInstance() {
        return INSTANCE;
    }

    /**
     *    pendingRequests is a map with key-value pairs of requestId and PendingRequest
     */
    private Map<Integer, PendingRequest> pendingRequests;

    private ResponseLinkHandler() {
        synchronized(this) {
            // Requests are added on the caller's thread and removed from callbacks and timers.
            pendingRequests = Collections.synchronizedMap(new HashMap<Integer, PendingRequest>());
        }
    }
    /**
     * Guesses from Build properties whether the app runs on an emulator. It returns as soon as any
     * group of checks matches.
     */
    private static boolean isEmulator() {
        boolean result = Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86");
        if (result) return true;
        result |= Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic");
        if (result) return true;
        result |= "google_sdk".equals(Build.PRODUCT);
        return result;
    }

    /**
     *  submitRequest sends a GET request to the status URL of the pending request.
     *    If the response is 200 and its status is completed, the callback receives the response and the request is removed.
     *    Otherwise the request is submitted again after the polling interval until the maximum number of attempts is reached,
     *    after which the callback receives the last response.
     */
    void submitRequest(PendingRequest req) throws ApiException {
        final PendingRequest request = req;
        final Integer requestId = req.requestId;
        AppLog.verbose("ResponseLinkHandler","Submitting request url : "+req.url );
        AppLog.verbose("ResponseLinkHandler","Submitting request headers : "+request.headers );
        AppLog.verbose("ResponseLinkHandler","Submitting request content type : "+req.contentType );
        // Every poll is a GET to the current URL with no body, whatever method was stored in the
        // pending request.
        req.apiClient.invokeAPI("",req.url, "GET", new HashMap<String,String>(), null, request.headers, req.contentType , new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) throws ApiException {
                // The callback looks the request up again by id rather than using the captured
                // object, so it sees the URL and attempt count as they are now.
                PendingRequest m_pendingRequest = pendingRequests.get(requestId);
                response.seqNo = m_pendingRequest.requestId;
                AppLog.verbose("ResponseLinkHandler","Response received status: "+response.status );
                AppLog.verbose("ResponseLinkHandler","Response received data: "+response.body );
                boolean m_isPending = true;
                boolean isStateError = false;
                // set when the body has a non-empty container node or a state without a status
                boolean hasContent = false;
                String statusUrl = null;
                // Only a 200 reply is parsed. path() returns a missing node rather than null, so
                // textValue() is null for an absent or non-text field.
                if (response.status == 200) {
                    try {
                        JsonNode jsonObject = new ObjectMapper().readTree(response.body);
                        JsonNode statusNode = jsonObject.path("status");
                        JsonNode stateNode = jsonObject.path("state");
                        String status = statusNode.textValue();
                        String state = stateNode.textValue();
                        // Example: {"state":"Failed"} with no status marks a state error and keeps
                        // the request pending. {"status":"completed"} ends it, because the
                        // comparison ignores case. A numeric or absent status also leaves it
                        // pending.
                        if ((status == null) && (state != null)) {
                            isStateError = true;
                        } else {
                            m_isPending = !"Completed".equalsIgnoreCase(status);
                        }
                        // When status_url is absent, textValue() gives null and the current URL is
                        // kept for the next poll.
                        JsonNode statusUrlNode = jsonObject.path("status_url");
                        if (statusUrlNode != null) {
                            statusUrl = statusUrlNode.textValue();
                        }
                        hasContent = isStateError;
                        // Iterating an object node visits its field values. Example:
                        // {"status":"Running","result":{"id":1}} sets hasContent, because "result"
                        // is a non-empty object.
                        for (JsonNode node : jsonObject) {
                            if (node != null) {
                                if (node.isContainerNode()) {
                                    if (node.size() > 0) {
                                        hasContent = true;
                                        break;
                                    }
                                }
                            }
                        }

                    } catch (IOException ex) {
                        // Unparseable JSON counts as status 500.
                        response.status = 500;
                    }
                }

                // A completed 200 reply goes to the callback unchanged before the entry is
                // removed.
                if ((response.status == 200) && (!m_isPending)) {
                    m_pendingRequest.callback.onResponse(response);
                    pendingRequests.remove(requestId);
                } else
                {
                    // maximum retry attempts exceeded
                    if (m_pendingRequest.attempt >= MeshConfig.getResponseLinkMaxEnquiry()) {

                        AppLog.verbose("ResponseLinkHandler","Max attempt: " + MeshConfig.getResponseLinkMaxEnquiry() + " exceeded");
                        pendingRequests.remove(requestId);
                        if (!hasContent) {
                            // Example: the last poll returns 200 with {"status":"Running"} and no
                            // non-empty container, so the callback gets status 504 and a null
                            // body. A 500 from bad JSON keeps its status but loses its body. When
                            // hasContent is set, the response is passed on as received.
                            if (response.status == 200) response.status = 504;
                            response.body = null;
                        }

                        m_pendingRequest.callback.onResponse(response);
                    } else {
                        // With notifyOnEachAttempt set, the callback sees every unfinished reply.
                        // It may also get the final one later.
                        if (m_pendingRequest.notifyOnEachAttempt) {
                            //notify app
                            m_pendingRequest.callback.onResponse(response);
                        }

                        // A status_url in the reply redirects all later polls of this request.
                        if (statusUrl != null) {
                            m_pendingRequest.url = statusUrl;
                        }
                        // Each retry runs on a timer thread. A failure to resubmit removes the
                        // entry and reports 500 through HttpAsyncTask.deliverError, so the
                        // callback is never left waiting.
                        class retryTask extends TimerTask {
                            private PendingRequest request;

                            retryTask(PendingRequest request) {
                                this.request = request;
                            }

                            @Override
                            public void run() {
                                //increase attempt count....
                                request.attempt = request.attempt + 1;
                                request.lastAttempt = new Date();
                                try {
                                    AppLog.verbose("ResponseLinkHandler","Submitting request url :"+"" +request.url +" Attempt : "+request.attempt );
                                    ResponseLinkHandler.getInstance().submitRequest(request);
                                } catch (ApiException ex) {
                                    // A retried poll that cannot be sent ends the request with
                                    // status 500, so the callback still hears of it.
                                    pendingRequests.remove(request.requestId);
                                    HttpAsyncTask.deliverError(request.callback, request.requestId, 500);
                                }
                            }
                        }
                        // A new Timer per retry, cancelled from inside its own task. The running
                        // task still completes, and the timer's thread then ends instead of
                        // lingering. Timer.schedule takes milliseconds, so the polling interval is
                        // used as a millisecond delay.
                        final Timer retryTimer = new Timer();
                        retryTimer.schedule(new retryTask(m_pendingRequest) {
                            @Override
                            public void run() {
                                retryTimer.cancel();
                                super.run();
                            }
                        }, MeshConfig.getLinkPollingInterval());
                    }
                }
            }
        });
    }

    /**
     * enqueue registers a pending request for the given response link and submits it after the initial delay.
     */
    public void enqueue(ApiClient apiClient, String method, String contentType, Map<String, String> headers, Boolean notifyOnEachAttempt, ResponseLink responseLink, Integer requestId, ApiClient.ResponseCallback callback) throws ApiException {
        PendingRequest req = new PendingRequest();
        req.apiClient = apiClient;
        req.method = method;
        req.contentType = contentType;
        req.notifyOnEachAttempt = notifyOnEachAttempt;
        req.url = responseLink.getStatusUrl();
        // A null header map is replaced by an empty one, so the polls never pass null headers.
        if (headers != null) {
            req.headers = headers;
        } else {
            req.headers = new HashMap();
        }
        if (isEmulator()) {
            req.url = req.url.replace("http://localhost:","http://10.0.2.2:");
        }
        req.callback = callback;
        req.requestId = requestId;

        // With attempt starting at 1 and a maximum enquiry count of 3, the third unfinished reply
        // is the last and is delivered as final.
        req.attempt = 1;
        req.lastAttempt = new Date();
        // The entry must be in the map before the first poll, because the response callback looks
        // it up by request id.
        this.pendingRequests.put(req.requestId, req);
        //first call will be after the initial delay
        try {
            // Blocks the calling thread for the first-poll delay, which is given in seconds. An
            // interrupt ends the sleep early, polling starts at once, and the thread's interrupt
            // status is left cleared.
            Thread.sleep(MeshConfig.getFirstPollDelay()*1000);
        } catch(InterruptedException ie) {}

        try {
            submitRequest(req);
        } catch (ApiException ex) {
            throw ex;
        }
    }

}
