// Stand-in for EasyHttp (com.hjq.http), not served by any registry: the members this app calls, over OkHttp and Gson.
package com.hjq.http.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A field of an IRequestApi carrying this annotation is not sent as a request parameter. */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface HttpIgnore {
}
