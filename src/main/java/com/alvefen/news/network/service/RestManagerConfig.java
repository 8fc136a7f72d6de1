package com.alvefen.news.network.service;

import java.util.HashMap;
import java.util.Map;

/**
 * One feed request: the endpoint (Retrofit base url, ending in "/"), the path and the query.
 * getInstance() gives a new request each time.
 */
public class RestManagerConfig {

    private String endpoint;
    /**
     * Path and query start empty, not null, so a request that sets only the endpoint still hands
     * non-null values to the Retrofit calls.
     */
    private String path = "";
    private Map<String, String> queryMap = new HashMap<>();

    public static RestManagerConfig getInstance() {
        return new RestManagerConfig();
    }

    public String getEndpoint() {
        return endpoint;
    }

    public RestManagerConfig setEndpoint(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    public String getPath() {
        return path;
    }

    public RestManagerConfig setPath(String path) {
        this.path = path;
        return this;
    }

    public Map<String, String> getQueryMap() {
        return queryMap;
    }

    /**
     * Keeps the caller's map itself, not a copy, so later changes to that map reach this request.
     */
    public RestManagerConfig setQueryMap(Map<String, String> queryMap) {
        this.queryMap = queryMap;
        return this;
    }
}
