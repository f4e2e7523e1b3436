package com.gitee.zalledor.orm.design;

//options of sql
public enum OptionType {
    //execute insert sql command
    insert,
    //execute delete sql command
    delete,
    //execute update sql command
    update,
    //execute select sql command to query list
    findList,
    //ececute select sql command to query page
    findPage,
    //execute select sql command to query count
    count
}
