package com.batch.android;

/**
 * A resource, with its quantity
 */
public final class Resource
{
    // variable
    private String reference;
    private int quantity;

    // constructor
    /**
     * Constructor
     * @param reference Reference of the resource
     * @param quantity Quantity of the resource
     */
    public Resource(String reference, int quantity)
    {
        this.reference = reference;
        this.quantity = quantity;
    }

    // gettre
    /**
     * Reference of the resource
     * @return The reference
     */
    public String getReference()
    {
        return reference;
    }

    /**
     * Quantity of the resource
     * @return The quantity
     */
    public int getQuantity()
    {
        return quantity;
    }
}
