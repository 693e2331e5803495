package com.batch.android.query.response;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Model an offer reference, to be used to present to /valid endpoint
 */
// class
public final class OfferReference implements Serializable
{
    // variable
    private static final long serialVersionUID = 0x1;

    /**
     * Once constructed, id, reference and token are always non-null, and params is never null,
     * though it may be empty.
     */
    private String id;
    private String reference;
    private String token;

    private Map<String, String> params = new HashMap<>();

    // contructor
    /**
     * Constructor
     * @param id Id of the reference
     * @param reference Reference field
     * @param token Token field
     * @param params Parameters
     */
    protected OfferReference(String id, String reference, String token, Map<String, String> params)
    {
        if (id == null)
        {
            throw new NullPointerException("id==null");
        }

        if (reference == null)
        {
            throw new NullPointerException("reference==null");
        }

        if (token == null)
        {
            throw new NullPointerException("token==null");
        }

        this.id = id;
        this.reference = reference;
        this.token = token;

        // A null params map is accepted and leaves the map empty; a given map is copied, not kept.
        if (params != null)
        {
            this.params.putAll(params);
        }
    }

    // gettre
    /**
     * Id of the reference
     * @return The id
     */
    public String getId()
    {
        return id;
    }

    /**
     * Reference field
     * @return The reference
     */
    public String getReference()
    {
        return reference;
    }

    /**
     * Token field
     * @return The token
     */
    public String getToken()
    {
        return token;
    }

    /**
     * Parameter
     * @return Parameter
     */
    public Map<String, String> getParams()
    {
        // Returns the internal map, so changes made through it affect this reference.
        return params;
    }

    // standard
    @Override
    public boolean equals(Object o)
    {
        if (o == null)
        {
            throw new NullPointerException("o==null");
        }

        boolean equals = false;
        // Any argument that is not an OfferReference compares unequal.
        if (o instanceof OfferReference)
        {
            OfferReference ref = (OfferReference) o;

            // Two references are equal when both reference and token match; id and params are
            // ignored.
            if (ref.reference.equals(reference) && ref.token.equals(token))
            {
                equals = true;
            }
        }

        return equals;
    }

    @Override
    public int hashCode()
    {
        return 31 * reference.hashCode() + token.hashCode();
    }
}
