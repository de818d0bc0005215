/*
 * Stand-in for Firebase Realtime Database's @IgnoreExtraProperties (not served on Maven Central):
 * marks a model class whose stored records may hold keys it has no field for. It only marks.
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
