/*
 * Holds one column of a table to be created: its name and its type.
 */
package com.dj.cihuai.cloud;

/**
 * 建表时的一列：列名与类型
 */
public class Field {
    public String FieldName;
    public String FieldType;

    public Field(String name, String type) {
        this.FieldName = name;
        this.FieldType = type;
    }
}
