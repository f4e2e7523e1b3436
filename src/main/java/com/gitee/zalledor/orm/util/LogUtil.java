/*
 * Writes a log message as one line to standard output.
 */
package com.gitee.zalledor.orm.util;

public class LogUtil {

    public static void writeLog(String log){
        System.out.println(log);
    }
}
