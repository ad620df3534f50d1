/*
 * Declares no methods; it serves only as a shared marker type.
 */
package com.dratalor.syrotix.model;

public interface Data {}
