/*
 * Turns entity objects, entity classes, view names or raw SQL into Command objects that carry SQL
 * text and an ordered parameter list. Most methods ask SQLBuilder for the statement and MapperUtil
 * for the mapped fields or the key, collect the values into an ArrayList, then take a Command from
 * CommandFactory and set both on it. The update for a derived object writes its UPDATE statement
 * itself, from the field names the object and the entity class share. Each init method stores its
 * Command in the shared command field before returning it, so callers should keep the returned
 * reference rather than rely on the field.
 */
package com.gitee.zalledor.orm.base;

import com.gitee.zalledor.orm.design.BaseEntity;
import com.gitee.zalledor.orm.design.OptionType;
import com.gitee.zalledor.orm.util.MapperUtil;
import com.gitee.zalledor.orm.util.SQLBuilder;
import com.mysql.jdbc.StringUtils;

import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

//命令预处理类，该类实现对Command类的初始化赋值
public class PreCommand {

    /**
     * Holds the Command from the most recent init call; every init method overwrites it, so it
     * only reflects the last statement prepared.
     */
    private Command command;
    /**
     * Created once per PreCommand and reused by every init method, together with the MapperUtil
     * below.
     */
    private SQLBuilder sqlBuilder = new SQLBuilder();
    private MapperUtil mapperUtil = new MapperUtil();

    //初始化数据添加指令
    public <T extends BaseEntity> Command initInsert(T entity) throws Exception {
        // Values are read in the order GetMapperFields returns the fields, so they line up with
        // the statement's placeholders only if SQLBuilder lists the columns in that same order.
        String sql = sqlBuilder.Build(entity, OptionType.insert);
        ArrayList<Object> params = new ArrayList<Object>();
        List<Field> fs = mapperUtil.GetMapperFields(entity);
        for (Field f : fs) {
            // A null field value is added as a null parameter, not skipped, so the count of
            // parameters always equals the count of mapped fields.
            params.add(f.get(entity));
        }
        command = CommandFactory.getCommand();
        command.setSQLText(sql);
        command.setSQLParams(params);
        return command;
    }

    //初始化数据删除指令
    public <T extends BaseEntity> Command initDelete(T entity) throws Exception {
        String sql = sqlBuilder.Build(entity, OptionType.delete);
        ArrayList<Object> params = new ArrayList<Object>();
        // Delete binds exactly one parameter: the value MapperUtil reads from the entity's key
        // field.
        params.add(mapperUtil.GetKeyFieldValue(entity));
        command = CommandFactory.getCommand();
        command.setSQLText(sql);
        command.setSQLParams(params);
        return command;
    }

    //初始化数据更新指令
    public <T extends BaseEntity> Command initUpdate(T entity) throws Exception {
        String sql = sqlBuilder.Build(entity, OptionType.update);
        ArrayList<Object> params = new ArrayList<Object>();
        List<Field> fs = mapperUtil.GetMapperFields(entity);
        // The key value is captured while walking the same fields and appended after all of them.
        // Example: fields id and name with id=7 and name=a give params [7, a, "7"], the key bound
        // twice.
        String keyFieldName = mapperUtil.GetKeyFieldName(entity.getClass());
        String keyFieldGuid = "";
        for (Field f : fs) {
            if (f.getName().equals(keyFieldName)) {
                // toString throws NullPointerException when the key field holds null, so an entity
                // without a key value fails before any Command is made.
                keyFieldGuid = f.get(entity).toString();
            }
            params.add(f.get(entity));
        }
        // Appended last, after every field value, to fill the trailing key placeholder.
        params.add(keyFieldGuid);
        command = CommandFactory.getCommand();
        command.setSQLText(sql);
        command.setSQLParams(params);
        return command;
    }

    //初始化派生数据更新指令
    public <T extends BaseEntity> Command initUpdate(Object entity,Class<T> tClass) throws Exception {
        StringBuilder sql = new StringBuilder();
        ArrayList<Object> params = new ArrayList<Object>();
        // Fields of the passed object and of the entity class are both read so that only names
        // present on both become SET columns; fields the object has and the class lacks are left
        // out.
        List<Field> entityfs = mapperUtil.GetMapperFields(entity);
        List<Field> classfs = mapperUtil.GetMapperFields(tClass);
        List<Field> updatefs = new ArrayList<Field>();
        String keyFieldName = mapperUtil.GetKeyFieldName(tClass);
        String keyFieldGuid = "";
        for(Field f : entityfs){
            for(int i = 0;i<classfs.size();i++){
                // Matching is by field name only, not type; the break stops at the first class
                // field with that name.
                if(f.getName().equals(classfs.get(i).getName())){
                    updatefs.add(f);
                    break;
                }
            }
            // The key value comes from the object whether or not that name also matched a class
            // field.
            if(f.getName().equals(keyFieldName)){
                keyFieldGuid = String.valueOf(f.get(entity));
            }
        }
        // keyFieldGuid keeps its initial value when no field of the object has the key name, and
        // the update is refused here before any SQL is built.
        if (StringUtils.isNullOrEmpty(keyFieldGuid)) {
            throw new RuntimeException("entity do not contains the keyfield of classtype");
        }
        String tablename = mapperUtil.GetTableName(tClass);
        // Example: object fields id and name, class fields id, name and age, key id, table user
        // give "update  user set  id=?, name=? where id=?" with params [id value, name value, id
        // as a String].
        sql.append(MessageFormat.format("update  {0} set ", tablename));
        for(Field f : updatefs){
            // The last field gets no trailing comma; indexOf finds the field's position through
            // Field.equals.
            if(updatefs.indexOf(f)==updatefs.size()-1){
                sql.append(MessageFormat.format(" {0}=?", f.getName()));
            }else{
                sql.append(MessageFormat.format(" {0}=?,", f.getName()));
            }
            params.add(f.get(entity));
        }
        sql.append(MessageFormat.format(" where {0}=?",keyFieldName));
        // Bound last to fill the placeholder of the where clause.
        params.add(keyFieldGuid);
        command = CommandFactory.getCommand();
        command.setSQLText(sql.toString());
        command.setSQLParams(params);
        return command;
    }

    //初始化数据统计指令
    public <T extends BaseEntity> Command initCount(Class<T> tClass) throws Exception {
        // Count binds no parameters, so the list stays empty.
        String sql = sqlBuilder.Build(tClass, OptionType.count);
        ArrayList<Object> params = new ArrayList<Object>();
        command = CommandFactory.getCommand();
        command.setSQLText(sql);
        command.setSQLParams(params);
        return command;
    }

    //初始化数据索引查询指令
    public <T extends BaseEntity> Command initFindOne(String keyGuid, Class<T> tClass) throws Exception {
        // Uses the findList form of the builder with only the class; the single bound parameter is
        // the key value passed as a String.
        String sql = sqlBuilder.Build(tClass, OptionType.findList);
        ArrayList<Object> params = new ArrayList<Object>() ;
        params.add(keyGuid);
        command = CommandFactory.getCommand();
        command.setSQLText(sql);
        command.setSQLParams(params);
        return command;
    }

    //初始化数据索引查询指令
    public <T extends BaseEntity> Command initFindOne(String KeyName, String keyGuid, Class<T> tClass) throws Exception {
        // This overload also hands KeyName to the builder; keyGuid is still the only bound
        // parameter.
        String sql = sqlBuilder.Build(tClass, KeyName, OptionType.findList);
        ArrayList<Object> params = new ArrayList<Object>();
        params.add(keyGuid);
        command = CommandFactory.getCommand();
        command.setSQLText(sql);
        command.setSQLParams(params);
        return command;
    }

    //初始化数据查询指令
    public <T extends BaseEntity> Command initFindList(String columns, String where, Object[] args, String orderBy,
                                                              Class<T> tClass) throws Exception {
        // columns, where and orderBy go into the SQL text as given; only args are bound, in array
        // order, and a null args array means no parameters.
        String sql = sqlBuilder.Build(tClass, OptionType.findList, columns, where, orderBy);
        ArrayList<Object> params = new ArrayList<Object>();
        if (null != args) {
            for (Object obj : args) {
                params.add(obj);
            }
        }
        command = CommandFactory.getCommand();
        command.setSQLText(sql);
        command.setSQLParams(params);
        return command;
    }

    //初始化数据分页查询指令
    public <T extends BaseEntity> Command initFindPage(String columns, String where, Object[] args, String orderBy, int pageIndex,
                                                              int pageSize, Class<T> tClass) throws Exception {

        // pageIndex and pageSize are handed to the builder and end up in the SQL text, not in the
        // parameter list.
        String sql = sqlBuilder.Build(tClass, OptionType.findPage, columns, where, orderBy, pageIndex, pageSize);
        ArrayList<Object> params = new ArrayList<Object>();
        if (null != args) {
            for (Object obj : args) {
                params.add(obj);
            }
        }
        command = CommandFactory.getCommand();
        command.setSQLText(sql);
        command.setSQLParams(params);
        return command;
    }

    //初始化视图查询指令
    public Command initFindView(String viewName, String columns, String where, Object[] args,
                                                  String orderBy) throws Exception {
        // With no entity class behind a view, the view name is passed as text instead of a type.
        String sql = sqlBuilder.Build(viewName, columns, where, orderBy);
        ArrayList<Object> params = new ArrayList<Object>();
        if (null != args) {
            for (Object obj : args) {
                params.add(obj);
            }
        }
        command = CommandFactory.getCommand();
        command.setSQLText(sql);
        command.setSQLParams(params);
        return command;
    }

    //初始化视图分页查询指令
    public Command initFindViewPage(String viewName, String columns, String where, Object[] args,
                                                      String orderBy, int pageIndex, int pageSize) throws Exception {
        // Same as initFindView, with the paging values passed to the builder.
        String sql = sqlBuilder.Build(viewName, columns, where, orderBy, pageIndex, pageSize);
        ArrayList<Object> params = new ArrayList<Object>();
        if (null != args) {
            for (Object obj : args) {
                params.add(obj);
            }
        }
        command = CommandFactory.getCommand();
        command.setSQLText(sql);
        command.setSQLParams(params);
        return command;
    }

    //初始化SQL执行指令
    public Command initExecuteSQL(String sql, Object[] args) {
        // The SQL text is used unchanged, with no builder involved, and unlike the other methods
        // no checked exception is declared.
        ArrayList<Object> params = new ArrayList<Object>();
        if (null != args) {
            for (Object obj : args) {
                params.add(obj);
            }
        }
        command = CommandFactory.getCommand();
        command.setSQLText(sql);
        command.setSQLParams(params);
        return command;
    }
}
