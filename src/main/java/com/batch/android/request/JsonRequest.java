package com.batch.android.request;

import com.batch.android.core.StringEncoder;

import org.json.JSONObject;

/**
 * JsonRequest
 *
 * Use this request to create a raw JSON request.
 */
public class JsonRequest implements Request
{
    private JSONObject json;

    /**
     * Default Constructor
     */
    public JsonRequest()
    {
        // Starts from an empty object, so a body can be produced even before any field is set.
        this(new JSONObject());
    }

    /**
     * Constructor
     * @param json Data of the request
     */
    public JsonRequest(JSONObject json)
    {
        if (json == null)
        {
            throw new NullPointerException("Null data");
        }

        // The object is kept, not copied, so later changes made through getJson() show up in the
        // body.
        this.json = json;
    }

    @Override
    public byte[] getBody()
    {
        // Serialized on each call, so the body always matches the object's current content.
        return StringEncoder.toBytes(json.toString());
    }

    @Override
    public String getContentType()
    {
        return "application/json";
    }

    /**
     * Get the json object associated with the request
     * @return the json object
     */
    public JSONObject getJson()
    {
        return json;
    }

    @Override
    public Object getData()
    {
        return getJson();
    }
}
