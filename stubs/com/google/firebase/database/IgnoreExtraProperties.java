/*
 * Stand-in for Firebase's @IgnoreExtraProperties: DataSnapshot.getValue here ignores the values
 * that a class does not declare, with or without it.
 */
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
