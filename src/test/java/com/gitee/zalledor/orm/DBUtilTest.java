/*
 * Integration tests drive DBUtil against a live database: createTables builds orm_user and a
 * two-column view once, every test starts from an empty table, and each case checks both return
 * values and the rows left behind. Together they pin down ignored fields, key lookups, updates
 * through a derived entity, all-or-nothing batch inserts, paging offsets, scalar helpers,
 * transaction rollback and when SQL gets logged.
 */
package com.gitee.zalledor.orm;

import com.gitee.zalledor.orm.annotation.Ignore;
import com.gitee.zalledor.orm.annotation.Key;
import com.gitee.zalledor.orm.annotation.TableName;
import com.gitee.zalledor.orm.annotation.TraceMethod;
import com.gitee.zalledor.orm.base.TransitionAction;
import com.gitee.zalledor.orm.design.BaseEntity;
import com.gitee.zalledor.orm.design.BaseExtendEntity;
import com.gitee.zalledor.orm.util.DBUtil;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

//DBUtil各项操作在MariaDB上的测试
public class DBUtilTest {

    /**
     * Key id drives find, update and delete; note is Ignore, so it is never written or read even
     * though the table has a note column.
     */
    @TableName("orm_user")
    public static class User extends BaseEntity {
        @Key
        public String id;
        public String name;
        public int age;
        @Ignore
        public String note;
    }

    /**
     * Carries only id and name, used to update just those columns through User's table and key.
     */
    public static class UserName extends BaseExtendEntity {
        public String id;
        public String name;
    }

    /**
     * Has no id, so an update through User's key has no key value; the test expects a
     * RuntimeException and no change.
     */
    public static class NoKey extends BaseExtendEntity {
        public String name;
    }

    private DBUtil db = new DBUtil();

    @BeforeClass
    public static void createTables() {
        DBUtil db = new DBUtil();
        // Null params stand for a statement with no placeholders.
        db.executeSQL("drop table if exists orm_user", null);
        db.executeSQL("create table orm_user(id varchar(36) primary key, name varchar(50), age int, note varchar(50))", null);
        // The view exposes only name and age, so view queries can never return id.
        db.executeSQL("create or replace view orm_user_view as select name, age from orm_user", null);
    }

    @Before
    public void clear() {
        // Runs before each test so counts start at zero; the table and view persist across tests.
        db.executeSQL("delete from orm_user", null);
    }

    private User add(String id, String name, int age) throws Exception {
        User u = new User();
        u.id = id;
        u.name = name;
        u.age = age;
        assertTrue(db.insert(u));
        return u;
    }

    private void addFive() throws Exception {
        for (int i = 1; i <= 5; i++) {
            // Adds ids "1" to "5" with names n1 to n5 and ages 10 to 50.
            add("" + i, "n" + i, 10 * i);
        }
    }

    @Test
    public void insertWritesNoIgnoredField() throws Exception {
        User u = new User();
        u.id = "1";
        u.note = "kept out";
        assertTrue(db.insert(u));
        // count(note) counts non-null values, so 0 proves the ignored field was not inserted.
        assertEquals(0, db.executeSQLToInt("select count(note) from orm_user", null));
        db.executeSQL("update orm_user set note=?", new Object[]{"in db"});
        // Even with note set in the database, findOne leaves it null, so Ignore also skips
        // reading.
        assertNull(db.findOne("1", User.class).note);
    }

    @Test
    public void findOneByKeyColumnOrWhere() throws Exception {
        add("1", "Tom", 20);
        User found = db.findOne("1", User.class);
        assertEquals("Tom", found.name);
        assertEquals(20, found.age);
        // The two-string findOne selects by a named column; the Object[] form takes a where clause
        // with placeholders.
        assertEquals("1", db.findOne("name", "Tom", User.class).id);
        assertEquals("Tom", db.findOne("age=?", new Object[]{20}, User.class).name);
        // No matching row gives null rather than an exception.
        assertNull(db.findOne("age=?", new Object[]{99}, User.class));
    }

    @Test
    public void update() throws Exception {
        User u = add("1", "Tom", 20);
        u.name = "Tim";
        assertTrue(db.update(u));
        assertEquals("Tim", db.findOne("1", User.class).name);
    }

    @Test
    public void deleteAndCount() throws Exception {
        User u = add("1", "Tom", 20);
        add("2", "Amy", 30);
        assertEquals(2, db.getCount(User.class));
        assertTrue(db.delete(u));
        assertNull(db.findOne("1", User.class));
        assertEquals(1, db.getCount(User.class));
    }

    @Test
    public void updateDerived() throws Exception {
        add("1", "Tom", 20);
        UserName n = new UserName();
        n.id = "1";
        n.name = "Tim";
        assertTrue(db.update(n, User.class));
        User found = db.findOne("1", User.class);
        assertEquals("Tim", found.name);
        // Age 20 survives, so only UserName's columns were written.
        assertEquals(20, found.age);
        NoKey k = new NoKey();
        k.name = "Bob";
        try {
            db.update(k, User.class);
            fail();
        } catch (RuntimeException e) {
            assertEquals("Tim", db.findOne("1", User.class).name);
        }
    }

    @Test
    public void insertBatchIsAllOrNothing() throws Exception {
        User a = new User();
        a.id = "1";
        User b = new User();
        b.id = "2";
        db.insertBatch(Arrays.asList(a, b));
        assertEquals(2, db.getCount(User.class));
        User c = new User();
        c.id = "3";
        try {
            // c is new but a repeats key "1"; the count staying 2 shows c was rolled back with the
            // failing insert, and the cause shows the error was wrapped.
            db.insertBatch(Arrays.asList(c, a));
            fail();
        } catch (RuntimeException e) {
            assertNotNull(e.getCause());
            assertEquals(2, db.getCount(User.class));
        }
    }

    @Test
    public void findListAndPage() throws Exception {
        addFive();
        // age>20 matches 30, 40 and 50; descending order puts id 5 first and n3 last, and age
        // stays 0 because only id and name are selected.
        List<User> list = db.findList("id,name", "age>?", new Object[]{20}, "age desc", User.class);
        assertEquals(3, list.size());
        assertEquals("5", list.get(0).id);
        assertEquals("n3", list.get(2).name);
        assertEquals(0, list.get(0).age);
        // Page 2 of size 2 ordered by age is offset 2, giving ids 3 and 4.
        List<User> page = db.findPage("*", null, null, "age", 2, 2, User.class);
        assertEquals(2, page.size());
        assertEquals("3", page.get(0).id);
        assertEquals("4", page.get(1).id);
    }

    @Test
    public void findView() throws Exception {
        addFive();
        // Only ages 10 and 20 are below 30; ordered by age, the second row is n2.
        List<Map<String, Object>> rows = db.findView("orm_user_view", "name", "age<?", new Object[]{30}, "age");
        assertEquals(2, rows.size());
        assertEquals("n2", rows.get(1).get("name"));
        // Page 3 of size 2 is offset 4, leaving one row with age 50; Number is used so the test
        // doesn't depend on the driver's integer class.
        rows = db.findView("orm_user_view", "*", null, null, "age", 3, 2);
        assertEquals(1, rows.size());
        assertEquals(50, ((Number) rows.get(0).get("age")).intValue());
    }

    @Test
    public void executeSQLToValues() throws Exception {
        add("1", "Tom", 20);
        assertTrue(db.executeSQL("update orm_user set age=? where id=?", new Object[]{25, "1"}));
        // No row matches, so executeSQL returns false instead of throwing.
        assertFalse(db.executeSQL("update orm_user set age=1 where id='none'", null));
        assertEquals("Tom", db.executeSQLToString("select name from orm_user where age=?", new Object[]{25}));
        // Only one row exists, so the single-value query is unambiguous.
        assertEquals(25, db.executeSQLToInt("select age from orm_user", null));
        try {
            db.executeSQLToString("select name from orm_user where id='none'", null);
            fail();
        } catch (RuntimeException e) {
            // Both scalar helpers signal an empty result with a RuntimeException whose message is
            // "no result".
            assertEquals("no result", e.getMessage());
        }
        try {
            db.executeSQLToInt("select age from orm_user where id='none'", null);
            fail();
        } catch (RuntimeException e) {
            assertEquals("no result", e.getMessage());
        }
    }

    @Test
    public void transitionCommitsOrRollsBack() throws Exception {
        // The test assumes these settings reach the same database as jdbc.properties, since
        // getCount below reads through the default source.
        DriverManagerDataSource source = db.getDataSource("jdbc:mysql://localhost:3306/orm?useSSL=false", "orm", "orm", "com.mysql.jdbc.Driver");
        db.executeTransition(source, new TransitionAction() {
            public void doTransitionOption(DriverManagerDataSource dataSource) {
                // The insert must go through the passed dataSource to take part in the
                // transaction.
                db.executeSQL("insert into orm_user(id) values(?)", new Object[]{"1"}, dataSource);
            }
        });
        assertEquals(1, db.getCount(User.class));
        try {
            db.executeTransition(source, new TransitionAction() {
                public void doTransitionOption(DriverManagerDataSource dataSource) {
                    db.executeSQL("insert into orm_user(id) values(?)", new Object[]{"2"}, dataSource);
                    // Throwing after the insert must roll it back and let the same exception type
                    // escape; the count stays 1.
                    throw new IllegalStateException("stop");
                }
            });
            fail();
        } catch (IllegalStateException e) {
            assertEquals(1, db.getCount(User.class));
        }
    }

    /**
     * Once DBUtil.init registers this class, any SQL run while this method is on the stack is
     * logged.
     */
    @TraceMethod
    public void tracedCount() throws Exception {
        db.getCount(User.class);
    }

    @Test
    public void traceWritesSQL() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Captures log output by swapping System.out, which assumes the log goes to standard
        // output; the finally block restores it even if a step fails.
        System.setOut(new PrintStream(buffer));
        try {
            db.OpenTrace();
            db.findOne("7", User.class);
            db.CloseTrace();
            // After CloseTrace, with no traced method on the stack, "select 2" must not be logged.
            db.executeSQLToInt("select 2", null);
            // Registers tracedCount, so its count query is logged without OpenTrace.
            DBUtil.init(DBUtilTest.class);
            tracedCount();
        } finally {
            System.setOut(out);
        }
        String log = buffer.toString();
        assertTrue(log.contains("select * from orm_user where id=?"));
        // "[7]" is the List.toString form of the parameter list logged with the SQL.
        assertTrue(log.contains("[7]"));
        assertFalse(log.contains("select 2"));
        assertTrue(log.contains("select count(*) from orm_user"));
    }
}
