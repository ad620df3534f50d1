/*
 * Holds four strings for a notification: data, heading, type and sub_heading. They are exposed
 * only through getters, and getSubHeading returns the sub_heading field.
 */
package com.dratalor.syrotix.model;

public class Notification implements Data {

    private String data;
    private String heading;
    private String type;
    private String sub_heading;

    public String getData() {
        return data;
    }

    public String getHeading() {
        return heading;
    }

    public String getSubHeading() {
        return sub_heading;
    }

    public String getType() {
        return type;
    }
}
