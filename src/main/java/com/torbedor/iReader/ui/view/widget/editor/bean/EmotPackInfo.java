package com.torbedor.iReader.ui.view.widget.editor.bean;

import java.util.List;

/**
 * An emoji pack, as the server's pack list describes it (fastjson maps the fields by name).
 */
public class EmotPackInfo {

    public int id;
    public String name;
    public String icon;
    /** 表情包下载地址 */
    public String pack_url;
    /** 0 文字表情，1 图片表情 */
    public int type;
    /** 1 免费 */
    public int is_free;
    /** 1 当前用户已购买 */
    public int own;
    /** 1 会员专享 */
    public int is_vip;
    public String desc;
    /** 支持的接入场景，逗号分隔，例如 "1,3" */
    public String support_entrace;
    public long updated_time;
    public List<EmotInfo> sticker_info;

    /** 会员专享的表情包 */
    public boolean isNeedVipType() {
        return is_vip == 1;
    }
}
