package com.torbedor.iReader.Plug.Tts;

/**
 * 朗读向引擎要内容的方向；序号即引擎 getTTSContent 的方向参数
 */
public enum LoadDirction {
    /** 当前位置之前 */
    pre,
    /** 当前段之后 */
    next,
    /** 从当前位置所在段起 */
    next_here
}
