/*
 * Builds a validation query whose JSON adds a "valid" array, with one id and token object per
 * offer reference, to the id and type fields the base query writes. The constructor copies the
 * given references into its own list.
 */
package com.batch.android.query;

import android.content.Context;

import com.batch.android.query.response.OfferReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class ValidationQuery extends Query
{
    // variable
    private List<OfferReference> promotions = new ArrayList<>();

    // constructor
    /**
     * Constructor
     * @param context The application context
     * @param promotions A collection of promotion
     */
    public ValidationQuery(Context context, List<OfferReference> promotions)
    {
        super(context, QueryType.VALIDATION);

        // An empty list also raises NullPointerException, so every built query carries at least
        // one reference.
        if (promotions == null || promotions.isEmpty())
        {
            throw new NullPointerException("promotions==null or is empty");
        }

        // Copying the list means later changes to the caller's list do not alter this query.
        this.promotions.addAll(promotions);
    }

    @Override
    public JSONObject toJson() throws JSONException
    {
        JSONObject json = super.toJson();

        JSONArray valid = new JSONArray();

        for (OfferReference ref : promotions)
        {
            JSONObject refJson = new JSONObject();
            // Only id and token are sent; the reference field and params of each OfferReference
            // stay out of the JSON.
            refJson.put("offId", ref.getId());
            refJson.put("tok", ref.getToken());

            valid.put(refJson);
        }

        json.put("valid", valid);

        return json;
    }
}
