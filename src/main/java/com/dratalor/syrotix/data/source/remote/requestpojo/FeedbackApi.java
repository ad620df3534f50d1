/*
 * Combines a rating, a ticket id and a free-text comment; the int rating has no range check here.
 */
package com.dratalor.syrotix.data.source.remote.requestpojo;

public class FeedbackApi {
    public int rating;
    public String ticket_id;
    public String comment;

    public FeedbackApi(int rating, String ticket_id, String comment) {
        this.rating = rating;
        this.ticket_id = ticket_id;
        this.comment = comment;
    }
}
