package com.batch.android.core;

import java.nio.charset.StandardCharsets;

/**
 * Turns strings into bytes
 */
public final class StringEncoder
{
    private StringEncoder()
    {
    }

    /**
     * Encode a string
     * @param string The string to encode
     * @return Its UTF-8 bytes
     */
    public static byte[] toBytes(String string)
    {
        return string.getBytes(StandardCharsets.UTF_8);
    }
}
