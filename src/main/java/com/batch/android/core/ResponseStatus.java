package com.batch.android.core;

/**
 * Status of a code response
 */
public enum ResponseStatus
{
    SUCCESS,
    CONDITIONAL,
    ERROR;

    /**
     * Map the status of a reply
     * @param status The reply's status
     * @return The status, or null if it is unknown
     */
    public static ResponseStatus fromString(String status)
    {
        if ("success".equals(status))
        {
            return SUCCESS;
        }
        if ("conditional".equals(status))
        {
            return CONDITIONAL;
        }
        if ("error".equals(status))
        {
            return ERROR;
        }
        return null;
    }
}
