/*
 * Parses the bundled asset into a list of CountryCodeBean on every call, with no caching; any read
 * or parse failure is logged and yields an empty list.
 */
package com.tg.commonlibrary.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 区号列表，读取 assets/country_codes.json
 */
public class CountryCodeUtil {

    private static final String FILE_NAME = "country_codes.json";

    public static List<CountryCodeBean> getCountryCode(Context context) {
        try (Reader reader = new InputStreamReader(context.getAssets().open(FILE_NAME), StandardCharsets.UTF_8)) {
            List<CountryCodeBean> list = new Gson().fromJson(reader, new TypeToken<List<CountryCodeBean>>() {
            }.getType());
            // Gson returns null for an empty file, and that case also ends in the empty list.
            if (list != null) {
                return list;
            }
        } catch (Exception e) {
            Log.e("CountryCodeUtil", "getCountryCode " + e.getMessage());
        }
        // A new mutable list each time, never null.
        return new ArrayList<>();
    }
}
