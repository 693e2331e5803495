package com.batch.android.query.response;

import android.content.Context;

import com.batch.android.CodeErrorInfo;
import com.batch.android.Feature;
import com.batch.android.Offer;
import com.batch.android.Resource;
import com.batch.android.core.Condition;
import com.batch.android.query.QueryType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Abstract response message
 */
// abstract class
public abstract class Response
{
    // constructor
    /**
     * Constructor
     * @param context Application context
     * @param type Type of the response
     * @param json Json as query response
     */
    public Response(Context context, QueryType type, JSONObject json)
    {
        if (context == null)
        {
            throw new NullPointerException("context==null");
        }

        if (type == null)
        {
            throw new NullPointerException("type==null");
        }

        if (json == null)
        {
            throw new NullPointerException("json==null");
        }
    }

    // parcing
    /**
     * Parse an offer
     * @param json Offer json object
     * @return The offer
     * @throws JSONException A json exception
     */
    protected Offer offerFromJson(JSONObject json) throws JSONException
    {
        Map<String, String> params = new HashMap<>();
        if (!json.isNull("params"))
        {
            JSONObject pJson = json.getJSONObject("params");
            for (Iterator<String> keys = pJson.keys(); keys.hasNext();)
            {
                String key = keys.next();
                params.put(key, pJson.getString(key));
            }
        }

        OfferReference reference = new OfferReference(json.getString("offId"), json.getString("ref"), json.getString("tok"), params);

        List<Feature> features = json.isNull("feat") ? new ArrayList<Feature>() : featuresFromJson(json.getJSONArray("feat"));
        List<Resource> resources = json.isNull("res") ? new ArrayList<Resource>() : resourcesFromJson(json.getJSONArray("res"));

        return new Offer(reference, features, resources);
    }

    /**
     * Parse offers
     * @param json Offers json array
     * @return The offers
     * @throws JSONException A json exception
     */
    protected List<Offer> offersFromJson(JSONArray json) throws JSONException
    {
        List<Offer> offers = new ArrayList<>();
        for (int i = 0; i < json.length(); i++)
        {
            offers.add(offerFromJson(json.getJSONObject(i)));
        }
        return offers;
    }

    /**
     * Parse conditions, each {"n", "t"}
     * @param json Conditions json array
     * @return The conditions
     * @throws JSONException A json exception, also for an unknown type
     */
    protected List<Condition> conditionsFromJson(JSONArray json) throws JSONException
    {
        List<Condition> conditions = new ArrayList<>();
        for (int i = 0; i < json.length(); i++)
        {
            JSONObject cJson = json.getJSONObject(i);
            String type = cJson.getString("t");
            try
            {
                conditions.add(new Condition(cJson.getString("n"), Condition.Type.valueOf(type)));
            }
            catch (IllegalArgumentException e)
            {
                throw new JSONException("Unknown condition type: " + type);
            }
        }
        return conditions;
    }

    /**
     * Parse features, each {"ref", "val"}, the value being optional
     * @param json Features json array
     * @return The features
     * @throws JSONException A json exception
     */
    protected List<Feature> featuresFromJson(JSONArray json) throws JSONException
    {
        List<Feature> features = new ArrayList<>();
        for (int i = 0; i < json.length(); i++)
        {
            JSONObject fJson = json.getJSONObject(i);
            features.add(new Feature(fJson.getString("ref"), fJson.isNull("val") ? null : fJson.getString("val")));
        }
        return features;
    }

    /**
     * Parse resources, each {"ref", "qt"}
     * @param json Resources json array
     * @return The resources
     * @throws JSONException A json exception
     */
    protected List<Resource> resourcesFromJson(JSONArray json) throws JSONException
    {
        List<Resource> resources = new ArrayList<>();
        for (int i = 0; i < json.length(); i++)
        {
            JSONObject rJson = json.getJSONObject(i);
            resources.add(new Resource(rJson.getString("ref"), rJson.getInt("qt")));
        }
        return resources;
    }

    /**
     * Parse the error of a reply
     * @param json Json as query response
     * @return The error, or null if the reply holds none
     * @throws JSONException A json exception
     */
    protected CodeErrorInfo errorFromJson(JSONObject json) throws JSONException
    {
        if (json.isNull("error"))
        {
            return null;
        }

        JSONObject eJson = json.getJSONObject("error");
        return new CodeErrorInfo(eJson.getString("type"), eJson.optString("msg"));
    }
}
