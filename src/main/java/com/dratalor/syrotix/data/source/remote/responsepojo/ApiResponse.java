/*
 * Wraps a status, a message and a result of caller-chosen type T.
 */
package com.dratalor.syrotix.data.source.remote.responsepojo;

public class ApiResponse<T> {
    public Integer status;
    public String message;
    public T result;
}
