/*
 * Carries a subject and message pair, both stored unchanged.
 */
package com.dratalor.syrotix.data.source.remote.requestpojo;

public class TalkToUsApi {

    public String subject;
    public String message;

    public TalkToUsApi(String subject, String message) {
        this.subject = subject;
        this.message = message;
    }
}
