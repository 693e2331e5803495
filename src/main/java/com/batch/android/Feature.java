package com.batch.android;

/**
 * A feature, with an optional value
 */
public final class Feature
{
    // variable
    private String reference;
    private String value;

    // constructor
    /**
     * Constructor
     * @param reference Reference of the feature
     * @param value Value of the feature, or null
     */
    public Feature(String reference, String value)
    {
        this.reference = reference;
        this.value = value;
    }

    // gettre
    /**
     * Reference of the feature
     * @return The reference
     */
    public String getReference()
    {
        return reference;
    }

    /**
     * Value of the feature
     * @return The value, or null
     */
    public String getValue()
    {
        return value;
    }
}
