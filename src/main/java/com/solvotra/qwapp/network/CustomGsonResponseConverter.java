/*
 * Retrofit body converter that first parses the body with the Gson TypeAdapter. If that fails and
 * ret is 200, it reshapes "data" and parses again. A nonzero data.error_code removes "data", and
 * an empty object "{}" becomes an empty array. Any other ret rethrows the first parse error. The
 * body is closed in every case.
 */
package com.solvotra.qwapp.network;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

public class CustomGsonResponseConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    CustomGsonResponseConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        T t = null;
        try {
            // The body can be read only once, so it is kept as a string for the second parse.
            String content = value.string();
            try {
                t = adapter.fromJson(content);
            } catch (Exception e) {
                JSONObject jsonObject = new JSONObject(content);
                // optInt yields 0 when ret is missing or not numeric, which leads to the rethrow
                // branch.
                int ret = jsonObject.optInt("ret");
                if (ret == 200) {
                    // getJSONObject throws JSONException if "data" is absent or not an object;
                    // that exception is wrapped at the outer catch.
                    int error_code = jsonObject.getJSONObject("data").optInt("error_code");
                    if (error_code != 0) {
                        // org.json treats putting null as removing the key, so the retry parses
                        // with no "data" at all.
                        jsonObject.put("data", null);
                        content = jsonObject.toString();
                    } else if ("{}".equals(jsonObject.getString("data"))) {
                        jsonObject.put("data", new JSONArray());
                        content = jsonObject.toString();
                    }
                    t = adapter.fromJson(content);
                } else {
                    throw e;
                }
            }
        } catch (JSONException e) {
            // Rethrown unchecked, keeping only the message.
            throw new RuntimeException(e.getMessage());
        } finally {
            value.close();
        }
        return t;
    }
}
