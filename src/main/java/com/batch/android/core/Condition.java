package com.batch.android.core;

/**
 * A condition the device has to meet
 */
public final class Condition
{
    /**
     * What the name of a condition designates
     */
    public enum Type
    {
        /**
         * An installed app, the name being its package name
         */
        APP
    }

    // variable
    public String name;
    public Type type;

    // constructor
    /**
     * Constructor
     * @param name Name of what the condition designates
     * @param type Type of the condition
     */
    public Condition(String name, Type type)
    {
        this.name = name;
        this.type = type;
    }
}
