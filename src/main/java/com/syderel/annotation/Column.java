package com.syderel.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Column
 * list all the fields that need to be stored in the database, annotation with @Column
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

    /**
     * name
     * @return column name
     */
    String name();

    /**
     * length
     * @return sets the column length
     */
    int length() default 0;

    /**
     * type
     * @return sets the column's type
     */
    String type() default "";
}
