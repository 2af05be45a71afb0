package com.http.api;

public class Api {
    public static String server_inurl = "https://manager.example";
    public static String midUrl = "https://points.example/api";
    public static String imageBaseUrl = "http://points.example/api/image/";
    /**
     * Same value as the literal 0 that HttpHandler checks in RESTResult codes.
     */
    public static int RESP_CODE_SUCCESS = 0;
}
