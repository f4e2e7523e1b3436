/*
 * Runnable walk-through against the database named in jdbc.properties: recreates example_user,
 * inserts two users, lists them by id, raises Tom's age, and prints the update, count and delete
 * results.
 */
package com.gitee.zalledor.orm;

import com.gitee.zalledor.orm.annotation.Ignore;
import com.gitee.zalledor.orm.annotation.Key;
import com.gitee.zalledor.orm.annotation.TableName;
import com.gitee.zalledor.orm.design.BaseEntity;
import com.gitee.zalledor.orm.util.DBUtil;

import java.util.List;

//示例：建表、添加、查询、更新、统计和删除
public class Example {

    //示例实体
    @TableName("example_user")
    public static class User extends BaseEntity {
        @Key
        public String id;
        public String name;
        public int age;
        /**
         * Has no column in example_user; Ignore keeps it out of the generated insert, update and
         * select mapping.
         */
        @Ignore
        public String note;
    }

    //运行示例
    public static void main(String[] args) throws Exception {
        DBUtil db = new DBUtil();
        db.executeSQL("drop table if exists example_user", null);
        // Omitting a note column works because the Ignore field is never mapped.
        db.executeSQL("create table example_user(id varchar(36) primary key, name varchar(50), age int)", null);
        User tom = new User();
        tom.id = "1";
        tom.name = "Tom";
        tom.age = 20;
        db.insert(tom);
        User amy = new User();
        amy.id = "2";
        amy.name = "Amy";
        amy.age = 30;
        db.insert(amy);
        // "*" with null where and params lists every row, ordered by id.
        List<User> users = db.findList("*", null, null, "id", User.class);
        for (User u : users) {
            System.out.println(u.id + " " + u.name + " " + u.age);
        }
        tom.age = 21;
        // Matches on key id "1" and prints true when a row changed.
        System.out.println("update: " + db.update(tom));
        System.out.println("Tom's age: " + db.findOne("1", User.class).age);
        System.out.println("count: " + db.getCount(User.class));
        System.out.println("delete: " + db.delete(amy));
        // The count drops from 2 to 1 after the delete.
        System.out.println("count: " + db.getCount(User.class));
    }
}
