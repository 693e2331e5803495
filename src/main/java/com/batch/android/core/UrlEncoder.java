package com.batch.android.core;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes the keys and values of a form
 */
public final class UrlEncoder
{
    private UrlEncoder()
    {
    }

    /**
     * Encode a key or a value
     * @param string The string to encode
     * @return The string, form-URL-encoded in UTF-8
     */
    public static String encode(String string)
    {
        try
        {
            return URLEncoder.encode(string, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
