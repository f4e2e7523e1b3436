/*
 * Builds MySQL statement text from entity metadata or caller fragments: insert, update and delete
 * from the mapped fields and key, count, select by one column, and filtered, ordered, paged
 * selects over a table or view. Values appear only as ? placeholders, which callers bind in the
 * same order. The columns, where and orderBy fragments are pasted in verbatim.
 */
package com.gitee.zalledor.orm.util;

import com.gitee.zalledor.orm.design.BaseEntity;
import com.gitee.zalledor.orm.design.OptionType;
import com.mysql.jdbc.StringUtils;

import java.lang.reflect.Field;

//SQL构建类，生成MySQL语法的SQL，值均以?参数传入
public class SQLBuilder {

    private MapperUtil mapperUtil = new MapperUtil();

    //根据实体构建SQL
    public String Build(BaseEntity entity, OptionType optionType) {
        return Build(entity.getClass(), optionType);
    }

    //根据实体类构建增删改查SQL
    public String Build(Class<?> tClass, OptionType optionType) {
        String tableName = mapperUtil.GetTableName(tClass);
        String keyName = mapperUtil.GetKeyFieldName(tClass);
        StringBuilder columns = new StringBuilder();
        StringBuilder values = new StringBuilder();
        StringBuilder sets = new StringBuilder();
        // For fields id, name, age: columns "id,name,age", values "?,?,?", sets
        // "id=?,name=?,age=?".
        for (Field f : mapperUtil.GetMapperFields(tClass)) {
            if (columns.length() > 0) {
                columns.append(",");
                values.append(",");
                sets.append(",");
            }
            columns.append(f.getName());
            values.append("?");
            sets.append(f.getName()).append("=?");
        }
        switch (optionType) {
            case insert:
                return "insert into " + tableName + "(" + columns + ") values(" + values + ")";
            case delete:
                // One placeholder, bound to the key value.
                return "delete from " + tableName + " where " + keyName + "=?";
            case update:
                // The set list includes the key field too, so params are all mapped field values
                // followed by the key value: "update orm_user set id=?,name=?,age=? where id=?".
                return "update " + tableName + " set " + sets + " where " + keyName + "=?";
            case count:
                return "select count(*) from " + tableName;
            default:
                // Any other option type becomes a select of all columns by key, e.g. "select *
                // from orm_user where id=?".
                return Build(tClass, keyName, optionType);
        }
    }

    //根据指定字段构建查询SQL
    public String Build(Class<?> tClass, String keyName, OptionType optionType) {
        return "select * from " + mapperUtil.GetTableName(tClass) + " where " + keyName + "=?";
    }

    //构建条件查询SQL
    public String Build(Class<?> tClass, OptionType optionType, String columns, String where, String orderBy) {
        return Build(mapperUtil.GetTableName(tClass), columns, where, orderBy);
    }

    //构建条件分页查询SQL
    public String Build(Class<?> tClass, OptionType optionType, String columns, String where, String orderBy,
                        int pageIndex, int pageSize) {
        return Build(mapperUtil.GetTableName(tClass), columns, where, orderBy, pageIndex, pageSize);
    }

    //构建视图查询SQL
    public String Build(String viewName, String columns, String where, String orderBy) {
        String sql = "select " + columns + " from " + viewName;
        // A null or empty where or orderBy drops that clause entirely.
        if (!StringUtils.isNullOrEmpty(where)) {
            sql += " where " + where;
        }
        if (!StringUtils.isNullOrEmpty(orderBy)) {
            sql += " order by " + orderBy;
        }
        return sql;
    }

    //构建视图分页查询SQL，pageIndex从1开始
    public String Build(String viewName, String columns, String where, String orderBy, int pageIndex, int pageSize) {
        // MySQL "limit offset,count": pageIndex 2 and pageSize 2 give "limit 2,2", skipping two
        // rows and returning the third and fourth; pageIndex 1 gives offset 0.
        return Build(viewName, columns, where, orderBy) + " limit " + (pageIndex - 1) * pageSize + "," + pageSize;
    }
}
