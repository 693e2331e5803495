package com.batch.android;

/**
 * Why a code was refused
 */
public final class CodeErrorInfo
{
    // variable
    private String type;
    private String message;

    // constructor
    /**
     * Constructor
     * @param type Type of the error
     * @param message Message of the error
     */
    public CodeErrorInfo(String type, String message)
    {
        this.type = type;
        this.message = message;
    }

    // gettre
    /**
     * Type of the error
     * @return The type
     */
    public String getType()
    {
        return type;
    }

    /**
     * Message of the error
     * @return The message
     */
    public String getMessage()
    {
        return message;
    }
}
