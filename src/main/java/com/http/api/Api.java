package com.http.api;

public class Api {
    public static String server_inurl = "https://manager.example";
    public static String midUrl = "https://points.example/api";
    public static String imageBaseUrl = "http://points.example/api/image/";
    /**
     * The only RESTResult code that HttpHandler takes for success.
     */
    public static int RESP_CODE_SUCCESS = 0;
}
