/*
 * Gives callers one object for inserts, deletes, updates, counts, key lookups, list, page and view
 * queries and raw SQL. Each of these methods asks PreCommand for a prepared Command, copies this
 * object's trace flag onto it, then runs it with the Command method matching the wanted result: a
 * success flag, a scalar row set, one entity, an entity list or a list of maps. Most operations
 * have a twin taking a DriverManagerDataSource, which is set on the Command so the work runs
 * against the data source a transaction was opened on. executeTransition wraps such work in a
 * Spring TransactionTemplate, and insertBatch uses it for a list of inserts.
 */
package com.gitee.zalledor.orm.util;

import com.gitee.zalledor.orm.base.ClassCacheManage;
import com.gitee.zalledor.orm.base.Command;
import com.gitee.zalledor.orm.base.Config;
import com.gitee.zalledor.orm.base.PreCommand;
import com.gitee.zalledor.orm.base.TransitionAction;
import com.gitee.zalledor.orm.design.BaseEntity;

import java.util.List;
import java.util.Map;

import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.support.rowset.SqlRowSet;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

//数据库访问操作类，该类用于处理大部分数据库访问请求.
public class DBUtil{

    /**
     * One PreCommand is reused for every operation on this DBUtil.
     */
    private PreCommand preCommand = new PreCommand();
    /**
     * Copied onto each Command as it is built, so toggling it affects only commands created
     * afterwards.
     */
    private boolean traceSQL = false;
    //设置关联类，初始化类缓存
    public static void init(@SuppressWarnings("rawtypes") Class runClass) throws Exception {
        // Delegates to the static ClassCacheManage.initClassCache, so it is not tied to any DBUtil
        // instance.
        ClassCacheManage.initClassCache(runClass);
    }

    //开启SQL跟踪
    public void OpenTrace() {
        // Only sets the flag; each Command receives it later through setTraceSQL.
        this.traceSQL = true;
    }

    //关闭SQL跟踪
    public void CloseTrace() {
        this.traceSQL = false;
    }

    //数据添加，返回是否操作成功
    public <T extends BaseEntity> boolean insert(T entity) throws Exception {
        // Without setDataSource the Command runs on its own default data source.
        Command command = preCommand.initInsert(entity);
        command.setTraceSQL(this.traceSQL);
        return command.executeCommand();
    }

    //数据添加，返回是否操作成功,该方法用于事务操作
    public <T extends BaseEntity> boolean insert(T entity, DriverManagerDataSource dataSource) throws Exception {
        Command command = preCommand.initInsert(entity);
        command.setTraceSQL(this.traceSQL);
        // Setting the data source is the only difference from the overload above; inside a
        // transaction, callers pass the data source handed to TransitionAction.
        command.setDataSource(dataSource);
        return command.executeCommand();
    }

    //批量数据添加，该方法通过事务控制批量操作
    public <T extends BaseEntity> void insertBatch(final List<T> batchList) throws Exception {
        // The default data source from Config builds the transaction manager and is also the one
        // given to every insert in the batch.
        DriverManagerDataSource transitionDataSource = getDataSource();
        executeTransition(transitionDataSource, new TransitionAction() {
            public void doTransitionOption(DriverManagerDataSource dataSource) {
                try {
                    // insert's boolean result is not checked, so only an exception stops the loop;
                    // an empty list runs a transaction with no statements.
                    for (T entity : batchList) {
                        // Calls the outer DBUtil's two-argument insert with the data source passed
                        // to doTransitionOption.
                        insert(entity, dataSource);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure is rethrown as an unchecked exception. TransactionTemplate rolls
                    // back on it, so the batch is all or nothing. The original exception is kept
                    // as its cause.
                    throw new RuntimeException(e);
                }
            }
        });
    }

    //数据删除，返回是否操作成功
    public <T extends BaseEntity> boolean delete(T entity) throws Exception {
        // Only the key value is bound, so the entity's other fields play no part in the delete.
        Command command = preCommand.initDelete(entity);
        command.setTraceSQL(this.traceSQL);
        return command.executeCommand();
    }

    //数据删除，返回是否操作成功，该方法用于事务操作
    public <T extends BaseEntity> boolean delete(T entity, DriverManagerDataSource dataSource) throws Exception {
        Command command = preCommand.initDelete(entity);
        command.setTraceSQL(this.traceSQL);
        command.setDataSource(dataSource);
        return command.executeCommand();
    }

    /**
     * 数据更新，返回是否操作成功
     */
    public <T extends BaseEntity> boolean update(T entity) throws Exception {
        Command command = preCommand.initUpdate(entity);
        command.setTraceSQL(this.traceSQL);
        return command.executeCommand();
    }

    /**
     * 数据更新，返回是否操作成功，该方法用于事务操作
     */
    public <T extends BaseEntity> boolean update(T entity, DriverManagerDataSource dataSource) throws Exception {
        Command command = preCommand.initUpdate(entity);
        command.setTraceSQL(this.traceSQL);
        command.setDataSource(dataSource);
        return command.executeCommand();
    }

    //基于派生实体的更新操作
    public <T extends BaseEntity> boolean update(Object entity, Class<T> tClass) throws Exception {
        // entity may be any object; only fields whose names also appear on tClass are written, and
        // a missing key field throws RuntimeException before anything runs.
        Command command = preCommand.initUpdate(entity, tClass);
        command.setTraceSQL(this.traceSQL);
        return command.executeCommand();
    }

    /**
     * 基于派生实体的更新操作，该方法用于事务操作
     */
    public <T extends BaseEntity> boolean update(Object entity, Class<T> tClass, DriverManagerDataSource dataSource) throws Exception {
        Command command = preCommand.initUpdate(entity, tClass);
        command.setTraceSQL(this.traceSQL);
        command.setDataSource(dataSource);
        return command.executeCommand();
    }

    //数据统计，统计所有记录条数
    public <T extends BaseEntity> int getCount(Class<T> tClass) throws Exception {
        Command command = preCommand.initCount(tClass);
        command.setTraceSQL(this.traceSQL);
        // The count is read from the first column of the first row; a row set with no rows throws
        // RuntimeException instead of returning 0.
        SqlRowSet result = command.executeScarCommand();
        if (result.next()) {
            return result.getInt(1);
        }
        throw new RuntimeException("no result");
    }

    /**
     * 数据统计，统计所有记录条数，该方法用于事务操作
     */
    public <T extends BaseEntity> int getCount(Class<T> tClass, DriverManagerDataSource dataSource) throws Exception {
        Command command = preCommand.initCount(tClass);
        command.setTraceSQL(this.traceSQL);
        command.setDataSource(dataSource);
        SqlRowSet result = command.executeScarCommand();
        if (result.next()) {
            return result.getInt(1);
        }
        throw new RuntimeException("no result");
    }

    //基于Id字段查询一条记录
    public <T extends BaseEntity> T findOne(String keyGuid, Class<T> tClass) throws Exception {
        // The key value is passed as a String, and queryCommand maps the result onto tClass.
        Command command = preCommand.initFindOne(keyGuid, tClass);
        command.setTraceSQL(this.traceSQL);
        return command.queryCommand(tClass);
    }

    /**
     * 基于Id字段查询一条记录，该方法用于事务操作
     */
    public <T extends BaseEntity> T findOne(String keyGuid, Class<T> tClass, DriverManagerDataSource dataSource) throws Exception {
        Command command = preCommand.initFindOne(keyGuid, tClass);
        command.setTraceSQL(this.traceSQL);
        command.setDataSource(dataSource);
        return command.queryCommand(tClass);
    }

    /**
     * 基于索引字段查询一条记录
     */
    public <T extends BaseEntity> T findOne(String keyName, String keyGuid, Class<T> tClass) throws Exception {
        // keyName selects the column to match, in place of the class's key field.
        Command command = preCommand.initFindOne(keyName, keyGuid, tClass);
        command.setTraceSQL(this.traceSQL);
        return command.queryCommand(tClass);
    }

    /**
     * 基于索引字段查询一条记录
     *
	 * @param keyName 字段名
	 * @param keyGuid 字段值
	 * @param tClass 类名
     */
    public <T extends BaseEntity> T findOne(String keyName, String keyGuid, Class<T> tClass, DriverManagerDataSource dataSource) throws Exception {
        Command command = preCommand.initFindOne(keyName, keyGuid, tClass);
        command.setTraceSQL(this.traceSQL);
        command.setDataSource(dataSource);
        return command.queryCommand(tClass);
    }

    //基于查询条件查询一条记录
    public <T extends BaseEntity> T findOne(String where, Object[] args, Class<T> tClass) throws Exception {
        // Reuses findList with all columns and no ordering and keeps only the first row; other
        // matches are fetched and dropped, and no match returns null rather than throwing.
        List<T> list = findList("*", where, args, "", tClass);
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 基于查询条件查询一条记录，该方法用于事务操作
     */
    public <T extends BaseEntity> T findOne(String where, Object[] args, Class<T> tClass, DriverManagerDataSource dataSource) throws Exception {
        // Returns null on no match, like the overload above.
        List<T> list = findList("*", where, args, "", tClass, dataSource);
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    //数据列表查询，获取所有符合条件的数据列表
    public <T extends BaseEntity> List<T> findList(String columns, String where, Object[] args, String orderBy,
                                                          Class<T> tClass) throws Exception {
        // Values belong in args, which are bound as parameters; columns, where and orderBy are
        // placed into the SQL text as they are.
        Command command = preCommand.initFindList(columns, where, args, orderBy, tClass);
        command.setTraceSQL(this.traceSQL);
        return command.queryListCommand(tClass);
    }

    /**
     * 数据列表查询，获取所有符合条件的数据列表，该方法用于事务操作
     */
    public <T extends BaseEntity> List<T> findList(String columns, String where, Object[] args, String orderBy,
                                                          Class<T> tClass, DriverManagerDataSource dataSource) throws Exception {
        Command command = preCommand.initFindList(columns, where, args, orderBy, tClass);
        command.setTraceSQL(this.traceSQL);
        command.setDataSource(dataSource);
        return command.queryListCommand(tClass);
    }

    //数据分页查询，获取指定分页数据列表
    public <T extends BaseEntity> List<T> findPage(String columns, String where, Object[] args, String orderBy,int pageIndex,
                                                          int pageSize, Class<T> tClass) throws Exception {
        // pageIndex and pageSize are turned into SQL by SQLBuilder; this method does no range
        // checks on them.
        Command command = preCommand.initFindPage(columns, where, args, orderBy, pageIndex,pageSize, tClass);
        command.setTraceSQL(this.traceSQL);
        return command.queryListCommand(tClass);
    }

    //数据分页查询，获取指定分页数据列表,该方法用于事务操作
    public <T extends BaseEntity> List<T> findPage(String columns, String where, Object[] args, String orderBy,int pageIndex,
                                                          int pageSize, Class<T> tClass,DriverManagerDataSource dataSource) throws Exception {
        Command command = preCommand.initFindPage(columns, where, args, orderBy, pageIndex,pageSize, tClass);
        command.setTraceSQL(this.traceSQL);
        command.setDataSource(dataSource);
        return command.queryListCommand(tClass);
    }

    //视图查询，获取视图数据列表
    public List<Map<String,Object>> findView(String viewName, String columns, String where,Object[] args,String orderBy) throws Exception {
        // Rows come back as maps because no entity class describes a view.
        Command command = preCommand.initFindView(viewName, columns, where,args,orderBy);
        command.setTraceSQL(this.traceSQL);
        return command.queryViewCommand();
    }

    //视图查询，获取视图数据列表,该方法用于事务操作
    public List<Map<String,Object>> findView(String viewName, String columns, String where,Object[] args,String orderBy,DriverManagerDataSource dataSource) throws Exception {
        Command command = preCommand.initFindView(viewName, columns, where,args,orderBy);
        command.setTraceSQL(this.traceSQL);
        command.setDataSource(dataSource);
        return command.queryViewCommand();
    }

    //视图分页查询，获取指定分页视图数据列表
    public List<Map<String,Object>> findView(String viewName, String columns, String where,Object[] args,String orderBy,int pageIndex,int pageSize) throws Exception {
        // Same path as the plain view query, with the paging values passed through.
        Command command = preCommand.initFindViewPage(viewName, columns, where,args,orderBy,pageIndex,pageSize);
        command.setTraceSQL(this.traceSQL);
        return command.queryViewCommand();
    }

    //视图分页查询，获取指定分页视图数据列表,该方法用于事务操作
    public List<Map<String,Object>> findView(String viewName, String columns, String where, Object[] args, String orderBy, int pageIndex, int pageSize, DriverManagerDataSource dataSource) throws Exception {
        Command command = preCommand.initFindViewPage(viewName, columns, where, args, orderBy, pageIndex, pageSize);
        command.setTraceSQL(this.traceSQL);
        command.setDataSource(dataSource);
        return command.queryViewCommand();
    }

    //执行SQL
    public boolean executeSQL(String sql, Object[] args) {
        // Raw SQL with args bound in order; unlike the entity methods, no checked exception is
        // declared.
        Command command = preCommand.initExecuteSQL(sql, args);
        command.setTraceSQL(this.traceSQL);
        return command.executeCommand();
    }

    //执行SQL，该方法用于事务
    public boolean executeSQL(String sql, Object[] args, DriverManagerDataSource dataSource) {
        Command command = preCommand.initExecuteSQL(sql, args);
        command.setTraceSQL(this.traceSQL);
        command.setDataSource(dataSource);
        return command.executeCommand();
    }

    //执行sql获取sqlstring结果
    public String executeSQLToString(String sql, Object[] args) {
        Command command = preCommand.initExecuteSQL(sql, args);
        command.setTraceSQL(this.traceSQL);
        // Reads the first column of the first row as a String; an empty result throws
        // RuntimeException.
        SqlRowSet result = command.executeScarCommand();
        if (result.next()) {
            return result.getString(1);
        }
        throw new RuntimeException("no result");
    }

    //执行sql获取sqlstring结果,该方法用于事务
    public String executeSQLToString(String sql, Object[] args, DriverManagerDataSource dataSource) {
        Command command = preCommand.initExecuteSQL(sql, args);
        command.setTraceSQL(this.traceSQL);
        command.setDataSource(dataSource);
        SqlRowSet result = command.executeScarCommand();
        if (result.next()) {
            return result.getString(1);
        }
        throw new RuntimeException("no result");
    }

    //执行sql获取int结果
    public int executeSQLToInt(String sql, Object[] args) {
        Command command = preCommand.initExecuteSQL(sql, args);
        command.setTraceSQL(this.traceSQL);
        // Read with getInt, which returns 0 for a SQL NULL under JDBC rules, so a NULL and a real
        // 0 look the same here.
        SqlRowSet result = command.executeScarCommand();
        if (result.next()) {
            return result.getInt(1);
        }
        throw new RuntimeException("no result");
    }

    //执行sql获取int结果,该方法用于事务
    public int executeSQLToInt(String sql, Object[] args, DriverManagerDataSource dataSource) {
        Command command = preCommand.initExecuteSQL(sql, args);
        command.setTraceSQL(this.traceSQL);
        command.setDataSource(dataSource);
        SqlRowSet result = command.executeScarCommand();
        if (result.next()) {
            return result.getInt(1);
        }
        throw new RuntimeException("no result");
    }

    //创建事务对象
    public void executeTransition(final DriverManagerDataSource dataSource, final TransitionAction action) {
        // A new DataSourceTransactionManager is built per call on the given data source;
        // TransactionTemplate commits when the action returns and, by default, rolls back when it
        // throws a RuntimeException or Error. doTransitionOption declares no checked exceptions,
        // so actions must wrap them, as insertBatch does.
        TransactionTemplate transTemplate = new TransactionTemplate(new DataSourceTransactionManager(dataSource));
        transTemplate.execute(new TransactionCallback<Object>() {
            public Object doInTransaction(TransactionStatus status) {
                // The same data source goes to the action so that its Commands can be pointed at
                // it.
                action.doTransitionOption(dataSource);
                return null;
            }
        });
    }

    //获取数据源
    public DriverManagerDataSource getDataSource() {
        // Takes the data source from the Config singleton; nothing is cached on this object.
        return Config.GetInstance().getDataSource();
    }

    //获取数据源
    public DriverManagerDataSource getDataSource(String url, String username, String password, String driverClassName) {
        // Passes explicit connection settings to Config in place of its configured ones.
        return Config.GetInstance().getDataSource(url,username,password,driverClassName);
    }
}
