/*
 * Lets a DbField be stored under another column name, as the test stores the field name in column
 * title.
 */
package com.myarrnnaa.manager.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The name of the field's column. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DbColumn {
    String name();
}
