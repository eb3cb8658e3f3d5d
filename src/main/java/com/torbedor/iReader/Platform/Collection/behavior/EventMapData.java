/*
 * Plain data holder for a click or expose event: page, clicked-resource and block fields, a
 * business type, a free-form ext value and a list of exposed blocks.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import java.util.List;

/**
 * 点击/曝光埋点的数据。字段名即上报时的 key；未赋值的字段（null）不上报。
 * ext 可以是 Map 或已拼好的字符串。
 */
public class EventMapData {
    public String page_type;
    public String page_name;
    public String page_key;
    public String cli_res_type;
    public String cli_res_name;
    public String cli_res_id;
    public String cli_res_pos;
    public String block_type;
    public String block_name;
    public String block_id;
    public String block_pos;
    public String station_uid;
    public String biz_type;
    public Object ext;
    public List<ExposeBlock> blocks;
}
