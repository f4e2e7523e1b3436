package com.gitee.zalledor.orm.design;

//基础实体，所有实体类必须继承于此基类
public class BaseEntity {
}
