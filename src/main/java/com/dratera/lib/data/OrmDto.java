/*
 * Empty serializable base class for data objects; it declares no fields of its own.
 */
package com.dratera.lib.data;

import java.io.Serializable;

/**
 * 存入数据库(ormlite)并由服务器json填充的数据对象的基类
 */
public class OrmDto implements Serializable {

    private static final long serialVersionUID = 1L;
}
