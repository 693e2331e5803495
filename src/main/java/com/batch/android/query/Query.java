package com.batch.android.query;

import android.content.Context;

import com.batch.android.core.Condition;
import com.batch.android.core.ConditionEvaluator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.UUID;

/**
 * Abstract query message
 */
// abstract class
public abstract class Query
{
    // variable
    private Context context;
    private String id;
    private QueryType type;

    // constructor
    /**
     * Constructor
     * @param context A context
     * @param type Type of the query
     */
    public Query(Context context, QueryType type)
    {
        if (context == null)
        {
            throw new NullPointerException("context==null");
        }

        if (type == null)
        {
            throw new NullPointerException("type==null");
        }

        // Keeps the application context, so a query never holds a shorter-lived context such as an
        // activity.
        this.context = context.getApplicationContext();
        // A fresh random UUID per instance gives every query its own 36-character id.
        this.id = generateId();
        this.type = type;
    }

    // function
    /**
     * Generate a unique id
     * @return The unique id
     */
    private static String generateId()
    {
        return UUID.randomUUID().toString();
    }

    /**
     * Convert conditions into json array
     * @param conditions The conditions to serialize
     * @return A json array containing conditions
     * @throws JSONException A json exception
     */
    protected JSONArray serializeConditions(List<Condition> conditions) throws JSONException
    {
        // One entry per condition, in list order; an empty list gives an empty array.
        JSONArray condsJson = new JSONArray();

        for (Condition condition : conditions)
        {
            JSONObject condJson = new JSONObject();

            // Evaluated now, not when the query was built, so the result reflects device state at
            // serialization.
            boolean fulfilled = ConditionEvaluator.evaluate(condition, getContext());

            condJson.put("n", condition.name);
            condJson.put("v", fulfilled);
            // Keys are "n" for the name, "v" for the evaluation result and "t" for the type's
            // string form.
            condJson.put("t", condition.type.toString());

            condsJson.put(condJson);
        }

        return condsJson;
    }

    /**
     * Convert query object in json
     * @return Query as a json object
     * @throws JSONException A json exception
     */
    public JSONObject toJson() throws JSONException
    {
        // Subclasses call this first and add their own fields to the returned object.
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("type", type.toString());

        return json;
    }

    // gettre
    /**
     * Get the unique id
     * @return The unique id
     */
    public String getId()
    {
        return id;
    }

    /**
     * Type of the query
     * @return The type of the query
     */
    public QueryType getType()
    {
        return type;
    }

    /**
     * Get context
     * @return Context
     */
    protected Context getContext()
    {
        return context;
    }
}
