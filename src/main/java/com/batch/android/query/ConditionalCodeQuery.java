package com.batch.android.query;

import android.content.Context;

import com.batch.android.core.Condition;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Query to verify if an offer is retrievable for this user, and get all metadata associated to the queried code.
 */
// class
public final class ConditionalCodeQuery extends Query
{
    // variable
    private List<Condition> conditions;
    private String code;
    private boolean ext;

    // constructor
    /**
     * Constructor
     * @param context A context
     * @param conditions List of conditions to evaluate
     * @param code The given code
     * @param ext If the code was set by using external way
     */
    public ConditionalCodeQuery(Context context, List<Condition> conditions, String code, boolean ext)
    {
        super(context, QueryType.CONDITIONAL_CODE);

        // Checked after super(), so a null context is reported before a null list.
        if (conditions == null)
        {
            throw new NullPointerException("conditions==null");
        }

        if (code == null)
        {
            throw new NullPointerException("code==null");
        }

        // The list is kept as given, not copied, and its conditions are only evaluated when
        // toJson() runs.
        this.conditions = conditions;
        this.code = code;
        this.ext = ext;
    }

    @Override
    public JSONObject toJson() throws JSONException
    {
        JSONObject json = super.toJson();

        json.put("code", code);
        json.put("ext", ext);
        // Each condition is evaluated on the device at serialization time, so two calls can send
        // different "v" values.
        json.put("conds", serializeConditions(conditions));

        return json;
    }
}
