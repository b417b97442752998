/*
 * Field annotation kept at runtime, so reflection can read each field's column name and flags.
 * autoincrement and unique default to false, and insert and update default to true.
 */
package com.selsaza.core.interfaces;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据库列
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String name();

    boolean autoincrement() default false;

    boolean unique() default false;

    boolean insert() default true;

    boolean update() default true;
}
