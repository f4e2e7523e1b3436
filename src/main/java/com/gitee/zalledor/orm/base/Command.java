/*
 * Holds one SQL statement and its positional parameters and runs it through a Spring JdbcTemplate
 * as an update, row set, entity list or list of column maps. Callers set the text and params, and
 * optionally a data source and trace flag, before any execute method. The entity mappers match
 * result columns to fields by name, ignoring case. Each execute call first logs the SQL and params
 * when tracing is on or a traced method is on the stack.
 */
package com.gitee.zalledor.orm.base;

import com.gitee.zalledor.orm.util.LogUtil;
import com.gitee.zalledor.orm.util.MapperUtil;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.jdbc.support.rowset.SqlRowSet;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

//数据库命令类，通过JdbcTemplate执行SQL
public class Command {

    private String sqlText;
    /**
     * Must be non-null before any execute method, since each calls toArray on it; an empty list
     * means no placeholders.
     */
    private List<Object> sqlParams;
    /**
     * Per-command switch; a TraceMethod on the call stack also turns logging on.
     */
    private boolean traceSQL = false;
    /**
     * When null, the shared default from Config is used; a transaction passes its own source here.
     */
    private DriverManagerDataSource dataSource;
    private MapperUtil mapperUtil = new MapperUtil();

    //设置SQL语句
    public void setSQLText(String sqlText) {
        this.sqlText = sqlText;
    }

    //设置SQL参数
    public void setSQLParams(List<Object> sqlParams) {
        this.sqlParams = sqlParams;
    }

    //设置是否跟踪SQL
    public void setTraceSQL(boolean traceSQL) {
        this.traceSQL = traceSQL;
    }

    //设置数据源，事务中使用事务的数据源
    public void setDataSource(DriverManagerDataSource dataSource) {
        this.dataSource = dataSource;
    }

    //执行更新命令，返回是否有记录被更改
    public boolean executeCommand() {
        // update returns the affected row count, so a statement that matches no row gives false
        // rather than an error.
        return getJdbcTemplate().update(sqlText, sqlParams.toArray()) > 0;
    }

    //执行查询命令，返回结果集
    public SqlRowSet executeScarCommand() {
        return getJdbcTemplate().queryForRowSet(sqlText, sqlParams.toArray());
    }

    //执行查询命令，返回实体列表
    public <T> List<T> queryListCommand(final Class<T> tClass) {
        // The field list is computed once per query and reused for every row.
        final List<Field> fs = mapperUtil.GetMapperFields(tClass);
        return getJdbcTemplate().query(sqlText, new RowMapper<T>() {
            public T mapRow(ResultSet rs, int rowNum) throws SQLException {
                try {
                    // Needs an accessible no-arg constructor; reflection failures are rethrown
                    // wrapped in RuntimeException.
                    T entity = tClass.newInstance();
                    ResultSetMetaData meta = rs.getMetaData();
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        // lookupColumnName prefers the column label, so aliases written with "as"
                        // match field names.
                        String column = JdbcUtils.lookupColumnName(meta, i);
                        for (Field f : fs) {
                            // Columns with no field are skipped and fields with no column keep
                            // their default; selecting only "id,name" leaves int age at 0.
                            if (f.getName().equalsIgnoreCase(column)) {
                                Object value = JdbcUtils.getResultSetValue(rs, i, f.getType());
                                // SQL NULL leaves the field's default, which also avoids setting
                                // null on a primitive field.
                                if (null != value) {
                                    f.set(entity, value);
                                }
                            }
                        }
                    }
                    return entity;
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }, sqlParams.toArray());
    }

    //执行查询命令，返回第一条记录，没有记录时返回null
    public <T> T queryCommand(Class<T> tClass) {
        // Fetches every matching row and keeps the first; no limit is added to the SQL.
        List<T> list = queryListCommand(tClass);
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    //执行视图查询命令，返回以列名为键的记录列表
    public List<Map<String, Object>> queryViewCommand() {
        return getJdbcTemplate().queryForList(sqlText, sqlParams.toArray());
    }

    //跟踪SQL并获取数据源上的JdbcTemplate
    private JdbcTemplate getJdbcTemplate() {
        if (traceSQL || ClassCacheManage.isTraceCall()) {
            LogUtil.writeLog(sqlText);
            LogUtil.writeLog(sqlParams.toString());
        }
        // A new JdbcTemplate is built on each call, so it keeps no state between calls.
        return new JdbcTemplate(null != dataSource ? dataSource : Config.GetInstance().getDataSource());
    }
}
