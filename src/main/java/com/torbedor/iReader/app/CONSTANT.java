/*
 * Holds shared constants and has no behaviour: preference and listening-page keys, the prefix of
 * online streaming voice ids, a seven-day limit for keeping the chosen voice, and the value that
 * limits placements to non-members.
 */
package com.torbedor.iReader.app;

/**
 * 全局常量：SP 键、听书参数键等
 */
public class CONSTANT {

    /** 应用启动次数 */
    public static final String IREADER_RUN_TIMES = "ireader_run_times";

    /**
     * Each key is a plain string, so changing a value changes which stored entry is read, and data
     * saved under the old string is no longer found.
     */
    public static final String SP_KEY_READ_PROGRESS_ISSUE_SWITCH = "sp_key_read_progress_issue_switch";
    public static final String SP_KEY_UNINSTALL_COMPONENT_SWITCH = "sp_key_uninstall_component_switch";
    public static final String SP_NEED_UPLOAD_PRIVACY_EVENT = "sp_need_upload_privacy_event";
    public static final String SP_KEY_TTS_TIPS_VIEW_SHOWED = "sp_key_tts_tips_view_showed";
    public static final String SP_KEY_SURPRISE_CANCEL_COUNT = "sp_key_surprise_cancel_count";
    public static final String SP_KEY_SURPRISE_CAN_SHOW_TIME_STAMP = "sp_key_surprise_can_show_time_stamp";

    /** 听书页参数 */
    public static final String TTS_OPEN_IS_FIRST = "tts_open_is_first";
    public static final String TTS_OPEN_TIME_STAMP = "tts_open_time_stamp";
    public static final String TTS_NEED_SYNCHRO_SERVER_READPOS = "tts_need_synchro_server_readpos";
    public static final String TTS_VOICE_FIX_KEY = "tts_voice_fix_key";

    /** 在线流式发音人 id 的前缀 */
    public static final String TTS_ONLINE_GUAGUA = "guagua_";

    /** 听书选择的发音人保留的最长天数 */
    public static final int TTS_MAX_DURATION_INTERVAL = 7;

    /** 运营位只对非会员展示 */
    public static final String VALUE_NOVIP = "novip";
}
