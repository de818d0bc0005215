/*
 * Declares e_2, a public interface that has no members.
 */
package com.loopj.android.http;

public interface e_2 {
}
