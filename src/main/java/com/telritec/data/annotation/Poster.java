package com.telritec.data.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** An image view of a view holder that shows the item's poster of the given size. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Poster {

    KEY key();

    enum KEY {
        MIN, NORMAL, LARGE
    }
}
