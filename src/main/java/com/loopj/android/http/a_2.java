/*
 * Exposes one public static, reassignable field of type d_2, initialized with a new c_2.
 */
package com.loopj.android.http;

public class a_2 {

    public static d_2 a = new c_2();

}
