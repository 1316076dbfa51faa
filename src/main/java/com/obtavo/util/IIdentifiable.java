package com.obtavo.util;

/**
 * An entity known by a string id.
 */
public interface IIdentifiable {

    /**
     * Returns the identifying string; this interface sets no format for it.
     */
    String getId();
}
