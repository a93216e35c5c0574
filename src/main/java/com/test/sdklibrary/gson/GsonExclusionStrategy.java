/*
 * Gson exclusion strategy that skips any field carrying the GsonExclude annotation and never skips
 * a whole class. UcAuthRepository registers it for serialization only, so it affects the JSON
 * request bodies built there.
 */
package com.test.sdklibrary.gson;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.lang.annotation.Annotation;
import java.util.Collection;

/**
 * 跳过带有 GsonExclude 注解的字段
 */
public class GsonExclusionStrategy implements ExclusionStrategy {

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }

    @Override
    public boolean shouldSkipField(FieldAttributes f) {

        Collection<Annotation> annotations = f.getAnnotations();
        for (Annotation annotation : annotations) {
            // annotationType() is never Annotation itself, so this matches only GsonExclude.
            if(annotation.annotationType().isAssignableFrom(GsonExclude.class)){
                return true;
            }
        }
        return false;
    }
}
