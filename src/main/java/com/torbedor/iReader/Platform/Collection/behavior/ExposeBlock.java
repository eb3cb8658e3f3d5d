/*
 * Plain holder of one block's id, name, type and position strings.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

/**
 * 曝光/点击事件里的一个区块（弹窗、浮层、栏目）。
 */
public class ExposeBlock {
    public String id;
    public String name;
    public String type;
    public String pos;
}
