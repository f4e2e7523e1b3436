/*
 * Records which methods carry TraceMethod and checks whether any frame of the current call stack
 * matches one, so SQL logging turns on for calls made from those methods. initClassCache must run
 * for a class before its methods count.
 */
package com.gitee.zalledor.orm.base;

import com.gitee.zalledor.orm.annotation.TraceMethod;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

//类缓存管理，缓存标注了TraceMethod的方法
public class ClassCacheManage {

    /**
     * Keys are class name plus "." plus method name, so overloads share one entry. Class.getName
     * gives the binary name (Outer$Inner for nested classes), the same form StackTraceElement
     * reports.
     */
    private static Set<String> traceMethods = new HashSet<String>();

    //初始化类缓存，记录类中标注了TraceMethod的方法
    public static void initClassCache(@SuppressWarnings("rawtypes") Class runClass) {
        for (Method m : runClass.getDeclaredMethods()) {
            if (m.isAnnotationPresent(TraceMethod.class)) {
                traceMethods.add(runClass.getName() + "." + m.getName());
            }
        }
    }

    //判断当前调用栈中是否有需要跟踪的方法
    public static boolean isTraceCall() {
        // Walks every frame, including getStackTrace and this method, and returns on the first
        // match.
        for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
            if (traceMethods.contains(e.getClassName() + "." + e.getMethodName())) {
                return true;
            }
        }
        return false;
    }
}
