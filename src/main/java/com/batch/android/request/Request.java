package com.batch.android.request;

/**
 * A request's body, with its content type and the data it was built from
 */
public interface Request
{
    /**
     * Get the body to send
     * @return The body's bytes
     */
    byte[] getBody();

    /**
     * Get the content type of the body
     * @return The content type
     */
    String getContentType();

    /**
     * Get the data the body is built from
     * @return The data
     */
    Object getData();
}
