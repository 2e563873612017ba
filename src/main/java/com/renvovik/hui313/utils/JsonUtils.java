package com.renvovik.hui313.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 转换
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    /**
     * null for empty or bad JSON.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * A JSON array as a modifiable list; empty for empty or bad JSON.
     */
    public static <T> List<T> toList(String json, Class<T[]> clazz) {
        T[] array = fromJson(json, clazz);
        return array == null ? new ArrayList<T>() : new ArrayList<>(Arrays.asList(array));
    }

    /**
     * null for empty or bad JSON.
     */
    public static JSONObject toJsonObject(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }
}
