package com.elnonia.data.entity;

/**
 * @brief: 判断列表条目是否是类型
 */
public interface IEntity {

    /**
     * 通用内容
     */
    int TYPE_CONTENT = 0;
    /**
     * label 数据项
     */
    int TYPE_LABEL = 1;

    /**
     * 类是否是共用数据类型
     */
    public boolean isData();

    /**
     * 列表条目类型
     */
    public int type();

}
