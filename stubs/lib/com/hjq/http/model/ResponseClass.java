// Stand-in for EasyHttp (com.hjq.http), not served by any registry: the members this app calls, over OkHttp and Gson.
package com.hjq.http.model;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** Type token: create as an anonymous subclass, e.g. object : ResponseClass<HttpData<X>>() {}. */
public abstract class ResponseClass<T> {

    /** The T of the anonymous subclass. */
    public Type getType() {
        Class<?> c = getClass();
        while (c != null && c != Object.class) {
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType) {
                ParameterizedType p = (ParameterizedType) t;
                if (p.getRawType() instanceof Class
                        && ResponseClass.class.isAssignableFrom((Class<?>) p.getRawType())) {
                    Type arg = p.getActualTypeArguments()[0];
                    if (!(arg instanceof java.lang.reflect.TypeVariable)) {
                        return arg;
                    }
                }
            }
            c = c.getSuperclass();
        }
        return Object.class;
    }
}
