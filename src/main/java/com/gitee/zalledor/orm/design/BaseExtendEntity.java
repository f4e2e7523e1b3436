package com.gitee.zalledor.orm.design;

//基础派生实体
public class BaseExtendEntity {
}
