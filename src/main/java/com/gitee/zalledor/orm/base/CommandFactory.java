/*
 * Hands out a fresh Command per call, so no SQL state is shared between callers.
 */
package com.gitee.zalledor.orm.base;

//命令工厂类，用于创建Command对象
public class CommandFactory {

    //获取一个新的命令对象
    public static Command getCommand() {
        return new Command();
    }
}
