/*
 * Single-method callback that runs transactional work against the data source it receives.
 */
package com.gitee.zalledor.orm.base;

import org.springframework.jdbc.datasource.DriverManagerDataSource;

//事务接口，用于定义事务对象
@FunctionalInterface
public interface TransitionAction {
    void doTransitionOption(DriverManagerDataSource dataSource);
}
