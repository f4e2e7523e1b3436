/*
 * Reflection helpers that map an entity class to a table: the table name comes from TableName or
 * the simple class name, columns from declared non-static, non-Ignore fields named like the
 * columns, and the key from the first Key field. Only fields declared on the class itself are
 * read, not inherited ones.
 */
package com.gitee.zalledor.orm.util;

import com.gitee.zalledor.orm.annotation.Ignore;
import com.gitee.zalledor.orm.annotation.Key;
import com.gitee.zalledor.orm.annotation.TableName;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

//实体映射工具类，字段名即列名
public class MapperUtil {

    //获取实体的映射字段
    public List<Field> GetMapperFields(Object entity) {
        return GetMapperFields(entity.getClass());
    }

    //获取类的映射字段，按声明顺序，不含静态字段和Ignore字段
    public List<Field> GetMapperFields(Class<?> tClass) {
        List<Field> fs = new ArrayList<Field>();
        for (Field f : tClass.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !f.isAnnotationPresent(Ignore.class)) {
                // Making fields accessible here lets Command read and write private fields later.
                f.setAccessible(true);
                fs.add(f);
            }
        }
        return fs;
    }

    //获取索引字段名
    public String GetKeyFieldName(Class<?> tClass) {
        for (Field f : tClass.getDeclaredFields()) {
            if (f.isAnnotationPresent(Key.class)) {
                // The first Key field in declaration order wins; null when none is present.
                return f.getName();
            }
        }
        return null;
    }

    //获取实体的索引字段值
    public String GetKeyFieldValue(Object entity) throws Exception {
        // With no Key field the name is null and getDeclaredField throws NullPointerException;
        // String.valueOf turns a null key value into "null".
        Field f = entity.getClass().getDeclaredField(GetKeyFieldName(entity.getClass()));
        f.setAccessible(true);
        return String.valueOf(f.get(entity));
    }

    //获取表名，没有TableName注解时使用类名
    public String GetTableName(Class<?> tClass) {
        TableName tableName = tClass.getAnnotation(TableName.class);
        return null != tableName ? tableName.value() : tClass.getSimpleName();
    }
}
