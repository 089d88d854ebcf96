package com.melmevel.wallpapers.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * One configured ObjectMapper is thread-safe, so this instance serves all callers.
 */
public final class JsonUtils {
    /**
     * Shared mapper for the feeds, which carry fields the data classes don't map.
     */
    public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
}
