package com.batch.android.query.response;

import android.content.Context;

import com.batch.android.Offer;
import com.batch.android.query.QueryType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Response of a {@link com.batch.android.query.ValidationQuery}
 */
public final class ValidationResponse extends Response
{
    // variable
    private List<Offer> offers = new ArrayList<>();
    private List<String> validTokens = new ArrayList<>();
    private List<String> invalidTokens = new ArrayList<>();

    // contructor
    /**
     * Constructor
     * @param context The application context
     * @param json The json to transform as response
     * @throws JSONException A json exception
     */
    public ValidationResponse(Context context, JSONObject json) throws JSONException
    {
        super(context, QueryType.VALIDATION, json);
        parseTokens(json);
    }

    // parsing
    /**
     * Parse tokens
     * @param json Json to parse tokens and offers
     * @throws JSONException A json exception
     */
    private void parseTokens(JSONObject json) throws JSONException
    {
        // un tok et un offer par objet
        if (!json.has("toks") || json.isNull("toks"))
        {
            // A validation reply must carry "toks"; without it the whole response is rejected.
            throw new JSONException("No tokens provided for a validation query");
        }

        JSONArray tArray = json.getJSONArray("toks");
        for (int i = 0; i < tArray.length(); i++)
        {
            // Each element must be an object with a non-null "tok", or parsing stops with
            // JSONException.
            JSONObject tJson = tArray.getJSONObject(i);

            if (!tJson.has("tok") || tJson.isNull("tok"))
            {
                throw new JSONException("Missing tok in validation response");
            }

            String tok = tJson.getString("tok");

            // A token with an offer is valid and one without is invalid. validTokens and offers
            // grow together, so the same index links a token to its offer. For example, [{tok:A,
            // offer:{…}}, {tok:B}] gives validTokens [A], offers [A's offer] and invalidTokens
            // [B].
            if (tJson.has("offer") && !tJson.isNull("offer"))
            {
                validTokens.add(tok);
                offers.add(offerFromJson(tJson.getJSONObject("offer")));
            }
            else
            {
                invalidTokens.add(tok);
            }
        }
    }

    // gettre
    /**
     * Offers associated with valid tokens
     * @return Offers
     */
    public List<Offer> getOffers()
    {
        return offers;
    }

    /**
     * Invalid tokens
     * @return Invalid token
     */
    public List<String> getInvalidTokens()
    {
        return invalidTokens;
    }

    /**
     * Valid tokens
     * @return Valid token
     */
    public List<String> getValidTokens()
    {
        return validTokens;
    }
}
