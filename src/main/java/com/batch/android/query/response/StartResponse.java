package com.batch.android.query.response;

import android.content.Context;

import com.batch.android.Offer;
import com.batch.android.core.Condition;
import com.batch.android.query.QueryType;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Response of a start query
 */
// final class
public final class StartResponse extends Response
{
    // variable
    private List<Condition> conditions = new ArrayList<>();
    private List<Offer> offers = new ArrayList<>();

    // constructor
    /**
     * Constructor
     * @param context Application context
     * @param json Json as query response
     * @throws JSONException A json exception
     */
    public StartResponse(Context context, JSONObject json) throws JSONException
    {
        super(context, QueryType.START, json);
        // Offers are parsed before conditions, and a failure in either aborts the whole response.
        parseOffers(json);
        parseConditions(json);
    }

    // parcing
    /**
     * Parse the list of optionnal offers
     * @param json List of optionnal offers
     * @throws JSONException A json exception
     */
    private void parseOffers(JSONObject json) throws JSONException
    {
        // Offers are optional: an absent or JSON-null "offers" leaves the list empty.
        if (json.has("offers") && !json.isNull("offers"))
        {
            offers.addAll(offersFromJson(json.getJSONArray("offers")));
        }
    }

    /**
     * Parse list of conditions
     * @param json List of conditions
     * @throws JSONException A json exception
     */
    private void parseConditions(JSONObject json) throws JSONException
    {
        // "conds" is optional here, unlike in CodeResponse with a conditional status.
        if (json.has("conds") && !json.isNull("conds"))
        {
            List<Condition> conds = conditionsFromJson(json.getJSONArray("conds"));

            // Only a non-null, non-empty result is added, so hasConditions() stays false
            // otherwise.
            if (conds != null && conds.size() > 0)
            {
                conditions.addAll(conds);
            }
        }
    }

    // gettre / settre
    /**
     * Get if conditions remain
     * @return True if some conditions remain to be evaluated, false otherwise
     */
    public boolean hasConditions()
    {
        return !conditions.isEmpty();
    }

    /**
     * Get remaining conditions
     * @return List of conditions
     */
    public List<Condition> getConditions()
    {
        // Returns the internal list, which is empty, never null, when the response carried no
        // conditions.
        return conditions;
    }

    /**
     * Get if offers are available
     * @return True if some offers are available, false otherwise
     */
    public boolean hasOffers()
    {
        return !offers.isEmpty();
    }

    /**
     * Get optional offers
     * @return Optional offers
     */
    public List<Offer> getOffers()
    {
        return offers;
    }
}
