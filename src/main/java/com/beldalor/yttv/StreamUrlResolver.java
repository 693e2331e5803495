/*
 * Background task that follows HTTP redirects for a stream URL, then casts the final URL through
 * BrowserActivity. doInBackground sends a HEAD request and repeats it for each 301 or 302 Location
 * until no redirect remains. onPostExecute, on the UI thread, adds the media duration as an
 * HH:MM:SS fragment.
 */
package com.beldalor.yttv;

import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.text.format.DateUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpHead;

class StreamUrlResolver extends AsyncTask<String, Void, String> {
    final BrowserActivity browser;

    StreamUrlResolver(BrowserActivity b) {
        super();
        browser = b;
    }

    /**
     * Resolve redirects by starting from the original stream url and doing an
     * HTTP HEAD at every step until there are no more redirects.
     */
    private String resolveRedirects(String s) {
        AndroidHttpClient c = null;
        try {
            HttpHead head = new HttpHead(s);
            c = AndroidHttpClient.newInstance(null);
            HttpResponse resp = c.execute(head);
            int status = resp.getStatusLine().getStatusCode();
            // Each client is closed before the next hop starts, so only one is open at a time.
            // Setting it to null stops the finally block from closing it again.
            c.close();
            c = null;
            browser.log("YTTV", "Status code: " + status);
            if (status == 301 || status == 302) {
                // The header's string form is "Location: <url>", so removing the prefix leaves the
                // next URL.
                return resolveRedirects(resp.getHeaders("Location")[0].toString().replace(
                        "Location: ", ""));
            }
            return s;
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return s;
    }

    protected String resolveUrl(String... params) {
        return resolveRedirects(params[0]);
    }

    protected void onResolved(String result) {
        // The duration string is parsed and truncated to whole seconds. For example, 125.7 becomes
        // "02:05" and then "00:02:05", and 3725 becomes "1:02:05" and then "01:02:05".
        String timecode = DateUtils.formatElapsedTime((long)Double.parseDouble(browser.mediaDuration));
        if(timecode.length() == 5) {
            timecode = "00:"+timecode; 
        } else if(timecode.length() == 7) {
            timecode = "0"+timecode;
        }
        browser.castVideo(result + "#duration=" + timecode + "&mp4");
    }

    @Override
    protected String doInBackground(String... params) {
        return resolveUrl(params);
    }

    @Override
    protected void onPostExecute(String result) {
        onResolved(result);
    }

}
