package com.batch.android.query.response;

import android.content.Context;

import com.batch.android.Feature;
import com.batch.android.Resource;
import com.batch.android.query.QueryType;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Response of a restore query
 */
public final class RestoreResponse extends Response
{
    // variable
    private List<Feature> features = new ArrayList<>();
    private List<Resource> resources = new ArrayList<>();

    // constructor
    /**
     * Constructor
     * @param context Application context
     * @param json Response json
     * @throws JSONException A json exception
     */
    public RestoreResponse(Context context, JSONObject json) throws JSONException
    {
        super(context, QueryType.RESTORE, json);
        // Both sections are optional, and each list stays empty when its key is absent.
        parseContent(json);
    }

    // parcing
    /**
     * Parse content of the response
     * @param json Json to parse
     * @throws JSONException A json exception
     */
    private void parseContent(JSONObject json) throws JSONException
    {
        // parse feat
        if (json.has("feat") && !json.isNull("feat"))
        {
            // A missing "feat" and an explicit JSON null both give no features; a non-array value
            // throws JSONException.
            features.addAll(featuresFromJson(json.getJSONArray("feat")));
        }

        // parse res
        if (json.has("res") && !json.isNull("res"))
        {
            // The same rule applies to "res": absent or null means no resources.
            resources.addAll(resourcesFromJson(json.getJSONArray("res")));
        }
    }

    // gettre / settre
    /**
     * Get features
     * @return Parsed features
     */
    public List<Feature> getFeatures()
    {
        return features;
    }

    /**
     * Get resources
     * @return Parsed resources
     */
    public List<Resource> getResources()
    {
        return resources;
    }
}
