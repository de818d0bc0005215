/*
 * Exposes one public static, reassignable field of type LogInterface, initialized with a new LogHandler.
 */
package com.loopj.android.http;

public class a_2 {

    public static LogInterface a = new LogHandler();

}
