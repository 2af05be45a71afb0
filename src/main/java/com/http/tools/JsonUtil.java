/*
 * Wraps fastjson conversions between objects and JSON text; apart from toObjectThrow, failures
 * become a null result with a printed stack trace instead of an exception.
 */
package com.http.tools;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.io.IOException;

public class JsonUtil {

	/**
	 * Returns null for null input or when serialization throws.
	 */
	public static String toJson(Object data) {
        String json = null;
        if (data != null) {
            try {
                json = JSON.toJSONString(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * Null or empty json, or a null class, gives null without parsing; parse errors also give
     * null, so callers cannot tell bad input from absent input.
     */
    public static <T> T toObject(String json, Class<T> cls) {
        T object = null;
        if (json != null && !json.equals("") && cls != null) {
            try {
            	object = JSON.parseObject(json, cls);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return object;
    } 
    
    /**
     * Same null rules as the Class overload; the TypeReference keeps generic arguments, as
     * HttpHandler needs for RESTResult<Object>.
     */
    public static <T> T toObject(String json, TypeReference<T> typeReference) {
        T object = null;
        if (json != null && !json.equals("") && typeReference != null) {
            try {
            	object = JSON.parseObject(json, typeReference);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return object;
    } 
    
    /**
     * Still null for null or empty input, but exceptions thrown by fastjson reach the caller
     * instead of being swallowed.
     */
    public static <T> T toObjectThrow(String json, TypeReference<T> typeReference) throws IOException {
        T object = null;
        if (json != null && !json.equals("") && typeReference != null) {
            object = JSON.parseObject(json, typeReference);
        }
        return object;
    } 
    
 
}
