package com.batch.android.query.response;

import android.content.Context;

import com.batch.android.Offer;
import com.batch.android.query.QueryType;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Response of a {@link com.batch.android.query.ConditionalQuery}
 */
public final class ConditionalResponse extends Response
{
    // variable
    private List<Offer> offers = new ArrayList<>();

    // constructor
    /**
     * Constructor
     * @param context Application context
     * @param json Json of the query
     * @throws JSONException A json exception
     */
    public ConditionalResponse(Context context, JSONObject json) throws JSONException
    {
        super(context, QueryType.CONDITIONAL, json);
        // Offers are optional, and the list stays empty when none are returned.
        parseOffers(json);
    }

    // parcing
    /**
     * Parse offers
     * @param json Json containing offers
     * @throws JSONException A json exception
     */
    private void parseOffers(JSONObject json) throws JSONException
    {
        // A missing key and an explicit JSON null both mean no offers; any other non-array value
        // throws JSONException.
        if (json.has("offers") && !json.isNull("offers"))
        {
            offers.addAll(offersFromJson(json.getJSONArray("offers")));
        }
    }

    // gettre / settre
    /**
     * Inform if on or more offers are available
     * @return True if offer are available, false otherwise
     */
    public boolean hasOffers()
    {
        return !offers.isEmpty();
    }

    /**
     * Get offers
     * @return Offers
     */
    public List<Offer> getOffers()
    {
        // Returns the internal list, which is never null.
        return offers;
    }
}
