package com.batch.android.request;

import com.batch.android.core.StringEncoder;
import com.batch.android.core.UrlEncoder;

import java.util.HashMap;
import java.util.Map;

/**
 * Form Request.
 *
 * Use this request to create a raw form request.
 */
public class FormRequest implements Request
{
    private Map<String, String> params = new HashMap<>();

    /**
     * Constructor
     */
    public FormRequest()
    {
        this(new HashMap<String, String>(0));
    }

    /**
     * Constructor
     * @param params Key value pairs of the form
     */
    public FormRequest(Map<String, String> params)
    {
        if (params == null)
        {
            throw new NullPointerException("Null params");
        }

        // Entries are copied, so later changes to the caller's map don't reach this request.
        this.params.putAll(params);
    }

    @Override
    public byte[] getBody()
    {
        StringBuilder sb = new StringBuilder();

        boolean first = true;
        // Pairs follow HashMap iteration order, which is not fixed. For example, {a=1, b=2} may
        // give "a=1&b=2" or "b=2&a=1". An empty map gives an empty body.
        for (String key : params.keySet())
        {
            if (first)
            {
                first = false;
            }
            else
            {
                sb.append("&");
            }

            sb.append(UrlEncoder.encode(key));
            sb.append("=");
            sb.append(UrlEncoder.encode(params.get(key)));
        }

        return StringEncoder.toBytes(sb.toString());
    }

    @Override
    public String getContentType()
    {
        return "application/x-www-form-urlencoded";
    }

    /**
     * Get the parameters associated with the request
     * @return map of key value pairs
     */
    public Map<String, String> getParams()
    {
        // The internal map itself is returned, so changes made through it appear in the next body.
        return params;
    }

    @Override
    public Object getData()
    {
        return getParams();
    }
}
