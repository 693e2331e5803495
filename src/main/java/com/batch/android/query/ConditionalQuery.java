package com.batch.android.query;

import android.content.Context;

import com.batch.android.core.Condition;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Query to verify if user meets some conditions.
 */
public final class ConditionalQuery extends Query
{
    // variable
    private List<Condition> conditions;

    // constructor
    /**
     * Constructor
     * @param context Application context
     * @param conditions Conditions to evaluate
     */
    public ConditionalQuery(Context context, List<Condition> conditions)
    {
        super(context, QueryType.CONDITIONAL);

        // Stored as given; conditions are only evaluated when toJson() builds the "conds" array.
        this.conditions = conditions;
    }

    @Override
    public JSONObject toJson() throws JSONException
    {
        JSONObject json = super.toJson();

        // Only "conds" is added to the base "id" and "type" fields.
        json.put("conds", serializeConditions(conditions));

        return json;
    }
}
