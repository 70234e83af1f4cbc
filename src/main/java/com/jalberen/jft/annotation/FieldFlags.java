/*
 * Runtime-retained field annotation, readable by reflection, carrying two boolean flags that both
 * default to false when left out.
 */
package com.jalberen.jft.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldFlags {

    /**
     * 是否可用
     */
    boolean enabled() default false;

    /**
     * 是否不可改
     */
    boolean readOnly() default false;
}
