// Stand-in for GsonFactory (com.hjq.gson.factory), not served by any registry: the members this app calls, over Gson.
package com.hjq.gson.factory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.function.Function;

/**
 * A shared Gson that tolerates loose server data: numbers and booleans may come as strings
 * ("12", "1.0", "true", "" = absent), booleans as 0/1, and a Void field skips whatever it gets.
 */
public final class GsonFactory {
    private static volatile Gson sGson;

    private GsonFactory() {
    }

    public static Gson getSingletonGson() {
        Gson gson = sGson;
        if (gson == null) {
            synchronized (GsonFactory.class) {
                if (sGson == null) {
                    sGson = newGsonBuilder().create();
                }
                gson = sGson;
            }
        }
        return gson;
    }

    /** A builder with the tolerant adapters, to add more settings to. */
    public static GsonBuilder newGsonBuilder() {
        TypeAdapter<Integer> ints = number(s -> (int) parseDouble(s, Integer::parseInt));
        TypeAdapter<Long> longs = number(s -> (long) parseDouble(s, Long::parseLong));
        TypeAdapter<Double> doubles = number(Double::parseDouble);
        TypeAdapter<Float> floats = number(Float::parseFloat);
        TypeAdapter<Boolean> booleans = new TypeAdapter<Boolean>() {
            @Override
            public void write(JsonWriter out, Boolean value) throws IOException {
                out.value(value);
            }

            @Override
            public Boolean read(JsonReader in) throws IOException {
                JsonToken token = in.peek();
                if (token == JsonToken.BOOLEAN) {
                    return in.nextBoolean();
                }
                if (token == JsonToken.NUMBER || token == JsonToken.STRING) {
                    String s = in.nextString().trim();
                    if (s.isEmpty()) {
                        return null;
                    }
                    if (s.equalsIgnoreCase("true")) {
                        return true;
                    }
                    try {
                        return Double.parseDouble(s) != 0;
                    } catch (NumberFormatException e) {
                        return false;
                    }
                }
                in.skipValue();
                return null;
            }
        };
        TypeAdapter<Void> voids = new TypeAdapter<Void>() {
            @Override
            public void write(JsonWriter out, Void value) throws IOException {
                out.nullValue();
            }

            @Override
            public Void read(JsonReader in) throws IOException {
                in.skipValue();
                return null;
            }
        };
        // Only numbers, booleans and Void get tolerant adapters here, unlike GsonFactory, which
        // also tolerates mismatched String, BigDecimal, List and Map values. In this stub, an
        // object or array where a String is declared falls to Gson's own String adapter, which
        // throws.
        return new GsonBuilder()
                .registerTypeAdapter(int.class, ints).registerTypeAdapter(Integer.class, ints)
                .registerTypeAdapter(long.class, longs).registerTypeAdapter(Long.class, longs)
                .registerTypeAdapter(double.class, doubles).registerTypeAdapter(Double.class, doubles)
                .registerTypeAdapter(float.class, floats).registerTypeAdapter(Float.class, floats)
                .registerTypeAdapter(boolean.class, booleans).registerTypeAdapter(Boolean.class, booleans)
                .registerTypeAdapter(Void.class, voids);
    }

    private static <N extends Number> double parseDouble(String s, Function<String, N> exact) {
        try {
            return exact.apply(s).doubleValue();
        } catch (NumberFormatException e) {
            return Double.parseDouble(s);
        }
    }

    private static <N extends Number> TypeAdapter<N> number(Function<String, N> parse) {
        return new TypeAdapter<N>() {
            @Override
            public void write(JsonWriter out, N value) throws IOException {
                out.value(value);
            }

            @Override
            public N read(JsonReader in) throws IOException {
                JsonToken token = in.peek();
                if (token == JsonToken.NUMBER || token == JsonToken.STRING) {
                    String s = in.nextString().trim();
                    if (s.isEmpty()) {
                        return null;
                    }
                    try {
                        return parse.apply(s);
                    } catch (NumberFormatException e) {
                        return null;
                    }
                }
                if (token == JsonToken.BOOLEAN) {
                    return parse.apply(in.nextBoolean() ? "1" : "0");
                }
                in.skipValue();
                return null;
            }
        };
    }
}
