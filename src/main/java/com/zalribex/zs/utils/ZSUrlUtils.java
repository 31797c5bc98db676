package com.zalribex.zs.utils;

import com.zalribex.zs.application.ZSApplication;

/**
 * The API's base URL, as the application's getApiUrl() gives it.
 */
public class ZSUrlUtils {

    private static final ZSUrlUtils instance = new ZSUrlUtils();

    public static ZSUrlUtils getInstance() {
        return instance;
    }

    public String getUrlBase() {
        return ZSApplication.getZSInstance().getApiUrl();
    }
}
