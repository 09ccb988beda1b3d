// Stand-in for OkGo 3.0.x's CacheMode: the cache is kept in memory for the running process.
package com.lzy.okgo.cache;

public enum CacheMode {
    DEFAULT, NO_CACHE, REQUEST_FAILED_READ_CACHE, IF_NONE_CACHE_REQUEST, FIRST_CACHE_THEN_REQUEST
}
