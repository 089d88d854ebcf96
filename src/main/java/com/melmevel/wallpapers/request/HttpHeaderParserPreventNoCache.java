package com.melmevel.wallpapers.request;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

/**
 * Cache headers parser that, unlike Volley's, keeps an entry even when the server answers no-cache or no-store.
 */
public final class HttpHeaderParserPreventNoCache {

    /**
     * The entry is fresh for conditionalMaxAge seconds and then revalidated with its ETag and Last-Modified; it is
     * kept longer when the server's max-age or Expires reach further.
     */
    public static Cache.Entry parseCacheHeaders(NetworkResponse response, int conditionalMaxAge) {
        long now = System.currentTimeMillis();
        Map<String, String> headers = response.headers;

        long serverDate = parseDate(headers.get("Date"));
        long serverExpires = parseDate(headers.get("Expires"));
        long expires = now;
        // Expires counts from the server's Date and is added to the local clock, so clock skew
        // doesn't matter. For example, Date 12:00 and Expires 12:10 give now + 600 000 ms. Without
        // a Date, or with Expires before it, expires stays at now.
        if (serverDate > 0 && serverExpires >= serverDate) {
            expires = now + (serverExpires - serverDate);
        }

        // max-age wins over Expires; no-cache and no-store are left out on purpose.
        String cacheControl = headers.get("Cache-Control");
        if (cacheControl != null) {
            for (String token : cacheControl.split(",")) {
                token = token.trim();
                if (token.startsWith("max-age=")) {
                    // A later max-age token overrides an earlier one. A value that isn't a whole
                    // number throws NumberFormatException out of this method.
                    expires = now + Long.parseLong(token.substring("max-age=".length())) * 1000;
                }
            }
        }

        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = headers.get("ETag");
        entry.serverDate = serverDate;
        entry.lastModified = parseDate(headers.get("Last-Modified"));
        // The 1000L makes the multiplication long, so large ages don't overflow int; 60 gives now
        // + 60 000.
        entry.softTtl = now + conditionalMaxAge * 1000L;
        // The hard ttl is never before softTtl. For example, conditionalMaxAge 60 with max-age 10
        // gives ttl = softTtl = now + 60 s.
        entry.ttl = Math.max(entry.softTtl, expires);
        entry.responseHeaders = headers;
        entry.allResponseHeaders = response.allHeaders;
        return entry;
    }

    /**
     * 0 for a missing or unreadable date, as in Volley.
     */
    private static long parseDate(String value) {
        return value == null ? 0 : HttpHeaderParser.parseDateAsEpoch(value);
    }
}
