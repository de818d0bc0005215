/*
 * Stand-in for Firebase Realtime Database's @Exclude (not served on Maven Central): marks a field
 * or method that the database mapping leaves out. There is no database here; it only marks.
 */
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface Exclude {
}
