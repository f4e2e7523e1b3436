/*
 * Process-wide singleton that caches Spring DriverManagerDataSource objects: a default built on
 * first use from url, username, password and driverClassName in jdbc.properties, and others keyed
 * by their full connection settings so equal settings give one instance. Both getters are
 * synchronized on the singleton.
 */
package com.gitee.zalledor.orm.base;

import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

//配置类，读取jdbc.properties并缓存数据源
public class Config {

    private static Config instance = new Config();
    private DriverManagerDataSource dataSource;
    private Map<String, DriverManagerDataSource> dataSources = new HashMap<String, DriverManagerDataSource>();

    //获取配置实例
    public static Config GetInstance() {
        return instance;
    }

    //获取jdbc.properties中配置的数据源
    public synchronized DriverManagerDataSource getDataSource() {
        if (null == dataSource) {
            Properties props;
            try {
                // loadAllProperties merges every jdbc.properties on the classpath; a missing key
                // yields a null setting.
                props = PropertiesLoaderUtils.loadAllProperties("jdbc.properties");
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            // The default goes through the keyed cache too, so an explicit request with the same
            // four values returns the same object.
            dataSource = getDataSource(props.getProperty("url"), props.getProperty("username"),
                    props.getProperty("password"), props.getProperty("driverClassName"));
        }
        return dataSource;
    }

    //获取指定连接配置的数据源，相同配置返回同一个数据源
    public synchronized DriverManagerDataSource getDataSource(String url, String username, String password, String driverClassName) {
        // Joins all four values with "|"; a null value becomes the text "null".
        String key = url + "|" + username + "|" + password + "|" + driverClassName;
        DriverManagerDataSource source = dataSources.get(key);
        if (null == source) {
            source = new DriverManagerDataSource(url, username, password);
            source.setDriverClassName(driverClassName);
            dataSources.put(key, source);
        }
        return source;
    }
}
