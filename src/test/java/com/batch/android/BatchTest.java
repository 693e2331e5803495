/*
 * Robolectric tests for the code and offer client: queries serialized to JSON, replies parsed into
 * offers, conditions, errors and tokens, malformed replies refused with JSONException, and request
 * bodies encoded. The shared OFFER literal carries one params entry, a feature without a value,
 * one with a value and one resource, so a single reply exercises the params, feat and res parsing
 * in Response.offerFromJson. Queries get the Robolectric application as their Context, whose own
 * package name serves as an installed app.
 */
package com.batch.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.batch.android.core.Condition;
import com.batch.android.core.ResponseStatus;
import com.batch.android.query.CodeQuery;
import com.batch.android.query.ConditionalCodeQuery;
import com.batch.android.query.ConditionalQuery;
import com.batch.android.query.ValidationQuery;
import com.batch.android.query.response.CodeResponse;
import com.batch.android.query.response.ConditionalCodeResponse;
import com.batch.android.query.response.ConditionalResponse;
import com.batch.android.query.response.OfferReference;
import com.batch.android.query.response.RestoreResponse;
import com.batch.android.query.response.StartResponse;
import com.batch.android.query.response.ValidationResponse;
import com.batch.android.request.FormRequest;
import com.batch.android.request.JsonRequest;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatchTest {
    /**
     * Parses to params k to v, a no_ads feature with a null value, a level feature with value 5,
     * and 100 coins.
     */
    private static final String OFFER = "{\"offId\":\"o1\",\"ref\":\"welcome\",\"tok\":\"t1\",\"params\":{\"k\":\"v\"},"
            + "\"feat\":[{\"ref\":\"no_ads\"},{\"ref\":\"level\",\"val\":\"5\"}],\"res\":[{\"ref\":\"coins\",\"qt\":100}]}";

    private final Context context = RuntimeEnvironment.getApplication();

    private static JSONObject json(String text) throws JSONException {
        return new JSONObject(text);
    }

    @Test
    public void queriesBecomeJson() throws Exception {
        JSONObject code = new CodeQuery(context, "PROMO", true).toJson();
        assertEquals("CODE", code.getString("type"));
        assertEquals(36, code.getString("id").length());
        assertEquals("PROMO", code.getString("code"));
        assertTrue(code.getBoolean("ext"));

        // The first condition names the application's own package, so its v flag is expected true;
        // the second names an absent package, so false.
        List<Condition> conditions = Arrays.asList(new Condition(context.getPackageName(), Condition.Type.APP),
                new Condition("com.example.absent", Condition.Type.APP));
        JSONArray conds = new ConditionalCodeQuery(context, conditions, "PROMO", false).toJson().getJSONArray("conds");
        assertEquals(context.getPackageName(), conds.getJSONObject(0).getString("n"));
        assertEquals("APP", conds.getJSONObject(0).getString("t"));
        assertTrue(conds.getJSONObject(0).getBoolean("v"));
        assertFalse(conds.getJSONObject(1).getBoolean("v"));
        JSONObject conditional = new ConditionalQuery(context, conditions).toJson();
        assertEquals("CONDITIONAL", conditional.getString("type"));
        assertEquals(2, conditional.getJSONArray("conds").length());

        // The reference comes from parsing a success reply rather than being built directly, and
        // the validation body is then expected to carry only its offId and tok, with ref and
        // params left out.
        OfferReference reference = new CodeResponse(context, json("{\"code\":\"PROMO\",\"status\":\"success\",\"offer\":" + OFFER + "}"))
                .getOffer().getOfferReference();
        JSONArray valid = new ValidationQuery(context, Collections.singletonList(reference)).toJson().getJSONArray("valid");
        assertEquals("{\"offId\":\"o1\",\"tok\":\"t1\"}", valid.get(0).toString());
    }

    @Test(expected = NullPointerException.class)
    public void codeQueryRefusesANullCode() {
        new CodeQuery(context, null, false);
    }

    /**
     * An empty list of offer references is expected to be refused with the same exception as a
     * null argument.
     */
    @Test(expected = NullPointerException.class)
    public void validationQueryRefusesNoPromotion() {
        new ValidationQuery(context, new ArrayList<OfferReference>());
    }

    @Test
    public void responsesReadTheirReplies() throws Exception {
        StartResponse start = new StartResponse(context, json("{\"offers\":[" + OFFER + "],\"conds\":[{\"n\":\"com.x\",\"t\":\"APP\"}]}"));
        Offer offer = start.getOffers().get(0);
        assertEquals("welcome", offer.getOfferReference().getReference());
        assertEquals("v", offer.getOfferReference().getParams().get("k"));
        // Two references parsed separately from the same JSON must collapse to one HashSet entry,
        // so OfferReference equality and hashing go by value.
        OfferReference same = new StartResponse(context, json("{\"offers\":[" + OFFER + "]}")).getOffers().get(0).getOfferReference();
        assertEquals(1, new HashSet<>(Arrays.asList(offer.getOfferReference(), same)).size());
        // The first feature has no val key, which featuresFromJson maps to null through isNull.
        assertNull(offer.getFeatures().get(0).getValue());
        assertEquals("5", offer.getFeatures().get(1).getValue());
        assertEquals(100, offer.getResources().get(0).getQuantity());
        assertEquals("com.x", start.getConditions().get(0).name);
        // A reply without an offers key gives hasOffers false rather than an exception.
        assertFalse(new StartResponse(context, json("{}")).hasOffers());

        // A conditional reply carries conditions but neither an offer nor an error.
        CodeResponse conditional = new CodeResponse(context, json("{\"code\":\"C\",\"status\":\"conditional\",\"conds\":[{\"n\":\"com.x\",\"t\":\"APP\"}]}"));
        assertEquals(Condition.Type.APP, conditional.getConditions().get(0).type);
        assertFalse(conditional.hasOffer() || conditional.hasError());
        // The message is read from the msg key of the error object.
        CodeResponse error = new CodeResponse(context, json("{\"code\":\"C\",\"status\":\"error\",\"error\":{\"type\":\"EXPIRED\",\"msg\":\"Too late\"}}"));
        assertEquals(ResponseStatus.ERROR, error.getStatus());
        assertEquals("EXPIRED", error.getError().getType());
        assertEquals("Too late", error.getError().getMessage());

        assertTrue(new ConditionalCodeResponse(context, json("{\"code\":\"C\",\"status\":\"success\",\"offer\":" + OFFER + "}")).hasOffer());
        assertEquals(1, new ConditionalResponse(context, json("{\"offers\":[" + OFFER + "]}")).getOffers().size());

        RestoreResponse restore = new RestoreResponse(context, json("{\"feat\":[{\"ref\":\"no_ads\"}],\"res\":[{\"ref\":\"coins\",\"qt\":3}]}"));
        assertEquals("no_ads", restore.getFeatures().get(0).getReference());
        assertEquals("coins", restore.getResources().get(0).getReference());

        // The entry with an offer counts as a valid token and yields that offer; the entry with
        // only tok is listed as invalid.
        ValidationResponse validation = new ValidationResponse(context, json("{\"toks\":[{\"tok\":\"t1\",\"offer\":" + OFFER + "},{\"tok\":\"t2\"}]}"));
        assertEquals(Collections.singletonList("t1"), validation.getValidTokens());
        assertEquals("o1", validation.getOffers().get(0).getOfferReference().getId());
        assertEquals(Collections.singletonList("t2"), validation.getInvalidTokens());
    }

    @Test
    public void malformedRepliesAreRefused() {
        // Three replies that must be refused: one without a code key, one whose status
        // ResponseStatus.fromString does not know, and one with a condition type outside
        // Condition.Type, which conditionsFromJson turns into a JSONException.
        String[] codeReplies = {"{\"status\":\"success\"}", "{\"code\":\"C\",\"status\":\"pending\"}",
                "{\"code\":\"C\",\"status\":\"conditional\",\"conds\":[{\"n\":\"com.x\",\"t\":\"SCREEN\"}]}"};
        for (String reply : codeReplies) {
            try {
                new CodeResponse(context, json(reply));
                // Reaching this line means the reply was accepted; the AssertionError carries the
                // reply and is not caught below, since it is not a JSONException.
                throw new AssertionError(reply);
            } catch (JSONException expected) {
            }
        }
        try {
            // A validation reply without toks must be refused.
            new ValidationResponse(context, json("{}"));
            throw new AssertionError("no toks");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void requestBodiesAreEncoded() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("a b", "é&");
        params.put("c", "d");
        FormRequest form = new FormRequest(params);
        String body = new String(form.getBody(), StandardCharsets.UTF_8);
        // Either pair order is accepted, so the test does not depend on the order FormRequest
        // walks its map; the space becomes a plus sign, é its two UTF-8 bytes %C3%A9, and the
        // ampersand %26.
        assertTrue(body.equals("a+b=%C3%A9%26&c=d") || body.equals("c=d&a+b=%C3%A9%26"));
        assertEquals("application/x-www-form-urlencoded", form.getContentType());

        JsonRequest request = new JsonRequest();
        request.getJson().put("name", "é");
        // The JSON body is expected as UTF-8 bytes with é left unescaped.
        assertEquals("{\"name\":\"é\"}", new String(request.getBody(), StandardCharsets.UTF_8));
        assertEquals("application/json", request.getContentType());
    }
}
