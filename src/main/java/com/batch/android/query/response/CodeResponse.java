package com.batch.android.query.response;

import android.content.Context;

import com.batch.android.CodeErrorInfo;
import com.batch.android.Offer;
import com.batch.android.core.Condition;
import com.batch.android.core.ResponseStatus;
import com.batch.android.query.QueryType;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Response of a {@link com.batch.android.query.CodeQuery}.
 */
// final class
public final class CodeResponse extends Response
{
    // variable
    private Offer offer;
    private List<Condition> conditions = new ArrayList<>(0);
    private String code;
    private ResponseStatus status;
    private CodeErrorInfo error;

    // constructor
    /**
     * Constructor
     * @param context Application context
     * @param json Json as query response
     * @throws JSONException A json exception
     */
    public CodeResponse(Context context, JSONObject json) throws JSONException
    {
        super(context, QueryType.CODE, json);

        // A missing or JSON-null "code" is rejected before anything else is read.
        if (!json.has("code") || json.isNull("code"))
        {
            throw new JSONException("code is missing");
        }
        code = json.getString("code");

        // "status" is mandatory: getString throws JSONException when the key is absent.
        status = ResponseStatus.fromString(json.getString("status"));

        // The error is read for every status, so it can be present alongside a success or
        // conditional result.
        error = errorFromJson(json);

        // A status string that fromString maps to null is treated as malformed JSON.
        if (status == null)
        {
            throw new JSONException("Unable to retrieve status value from json");
        }

        // Only SUCCESS fills the offer and only CONDITIONAL fills the conditions. Any other status
        // leaves the offer null and the conditions empty.
        switch (status)
        {
            case SUCCESS:
            {
                // Requires an "offer" object; without it the whole response fails with
                // JSONException.
                parseOffer(json);
                break;
            }
            case CONDITIONAL:
            {
                // Requires a "conds" array here, unlike StartResponse where it is optional.
                parseConditions(json);
                break;
            }
        }
    }

    // parcing
    /**
     * Parse offer json object
     * @param json Offer json object
     * @throws JSONException A json exception
     */
    private void parseOffer(JSONObject json) throws JSONException
    {
        offer = offerFromJson(json.getJSONObject("offer"));
    }

    /**
     * Parse list of condition json array
     * @param json List of condition json array
     * @throws JSONException A json exception
     */
    private void parseConditions(JSONObject json) throws JSONException
    {
        List<Condition> conds = conditionsFromJson(json.getJSONArray("conds"));
        conditions.addAll(conds);
    }

    // gettre / settre
    /**
     * Get the queried code
     * @return The queried code
     */
    public String getCode()
    {
        return code;
    }

    /**
     * Status of the response
     * @return The status of the response
     */
    public ResponseStatus getStatus()
    {
        return status;
    }

    /**
     * Inform if an error has occurred
     * @return True if an error has occurred, false otherwise
     */
    public boolean hasError()
    {
        return error != null;
    }

    /**
     * Get the error, if one occurred
     * @return The error, if one occurred, null otherwise
     */
    public CodeErrorInfo getError()
    {
        return error;
    }

    /**
     * Get the associated offer. Offer can be null when some condition are needed to retrieve it
     * @return The associated offer, or null. Available only when status=="success"
     */
    public Offer getOffer()
    {
        return offer;
    }

    /**
     * Inform if an associated offer exist
     * @return True if offer is available, false otherwise
     */
    public boolean hasOffer()
    {
        return offer != null;
    }

    /**
     * Get the list of conditions to be fulfilled to get the associated offer
     * @return The list of conditions to be fulfilled to get the associated offer
     */
    public List<Condition> getConditions()
    {
        // Returns the internal list, which is empty rather than null when no conditions were sent.
        return conditions;
    }

    /**
     * Inform if additional conditions are needed to get the associated offer. Happen only when getOffer()==null
     * @return True if addtionnal conditions are needed, false otherwise
     */
    public boolean hasConditions()
    {
        return !conditions.isEmpty();
    }
}
