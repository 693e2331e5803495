package com.batch.android.query.response;

import android.content.Context;

import com.batch.android.CodeErrorInfo;
import com.batch.android.Offer;
import com.batch.android.core.ResponseStatus;
import com.batch.android.query.QueryType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response of a {@link com.batch.android.query.ConditionalCodeQuery}
 */
// final class
public final class ConditionalCodeResponse extends Response
{
    // variable
    private Offer offer;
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
    public ConditionalCodeResponse(Context context, JSONObject json) throws JSONException
    {
        super(context, QueryType.CONDITIONAL_CODE, json);

        // Same rules as CodeResponse: "code" and "status" must both be present, and an unknown
        // status fails parsing.
        if (!json.has("code") || json.isNull("code"))
        {
            throw new JSONException("code is missing");
        }
        code = json.getString("code");

        status = ResponseStatus.fromString(json.getString("status"));

        // The error is read whatever the status, before the status itself is checked.
        error = errorFromJson(json);

        if (status == null)
        {
            throw new JSONException("Unable to retrieve status value from json");
        }

        // Only SUCCESS is handled, so for every other status the offer stays null. Unlike
        // CodeResponse, no "conds" are read from this response.
        switch (status)
        {
            case SUCCESS:
            {
                // A success must carry an "offer" object; a missing one makes the constructor
                // throw.
                parseOffer(json);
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
     * Inform if an associated offer exist
     * @return True if offer is available, false otherwise
     */
    public boolean hasOffer()
    {
        return offer != null;
    }

    /**
     * Get the associated offer. Offer can be null when some conditions are needed to retrieve it.
     * @return The associated offer, or null. Available only when status=="success"
     */
    public Offer getOffer()
    {
        return offer;
    }

}
