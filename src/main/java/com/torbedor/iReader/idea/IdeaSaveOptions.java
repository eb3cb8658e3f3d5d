package com.torbedor.iReader.idea;

/**
 * 保存想法时的附加选项：给出时表示这是新建的想法，保存后需要上传
 */
public class IdeaSaveOptions {

    /** 保存后上传到服务端 */
    public boolean upload = true;
}
