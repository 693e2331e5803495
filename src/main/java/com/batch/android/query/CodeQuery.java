package com.batch.android.query;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Query to request an {@link com.batch.android.Offer} based on a code
 */
// class
public final class CodeQuery extends Query
{
    // variable
    private String code;
    private boolean ext;

    // constructor
    /**
     * Constructor
     * @param context A context
     * @param code The given code
     * @param ext If the code was set by using external way
     */
    public CodeQuery(Context context, String code, boolean ext)
    {
        // The base constructor rejects a null context and assigns this query its id.
        super(context, QueryType.CODE);

        if (code == null)
        {
            throw new NullPointerException("code==null");
        }

        this.code = code;
        this.ext = ext;
    }

    @Override
    public JSONObject toJson() throws JSONException
    {
        JSONObject json = super.toJson();

        // Added next to the base "id" and "type" fields; "ext" is sent as a JSON boolean.
        json.put("code", code);
        json.put("ext", ext);

        return json;
    }
}
