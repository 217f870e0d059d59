package com.telritec.ott.common.utils;

import java.lang.reflect.Method;

public class BeanCopyProperties {

    /**
     * A new {@code cls} with each property that {@code src} has under the same name and a fitting
     * type: every setter of the target takes the value of the source's getter.
     */
    public static <T> T copy(Class<T> cls, Object src) {
        try {
            T target = cls.newInstance();
            for (Method set : cls.getMethods()) {
                if (!set.getName().startsWith("set") || set.getParameterTypes().length != 1) {
                    continue;
                }
                try {
                    Method get = src.getClass().getMethod("get" + set.getName().substring(3));
                    if (set.getParameterTypes()[0].isAssignableFrom(get.getReturnType())) {
                        set.invoke(target, get.invoke(src));
                    }
                } catch (NoSuchMethodException e) {
                    // the source has no such property
                }
            }
            return target;
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
