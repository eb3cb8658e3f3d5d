/*
 * Holds shared constants in one place: string keys, with spellings that mix snake_case, camelCase
 * and run-together lowercase, plus small int codes. The class keeps no state and has no methods,
 * so callers just read the fields.
 */
package com.torbedor.iReader.idea;

/**
 * Every field is a static final constant set from a literal, so Java inlines its value into any
 * class that uses it, and changing a value means recompiling those users too.
 */
public class RequestKeys {
    public final static String CODE = "code";
    public final static String SIZE = "size";
    public final static String MSG = "msg";
    public final static String DATA = "data";
    public final static String ICON = "icon";
    public final static String NICK_NAME = "nick_name";
    public final static String REMARK = "remark";
    public final static String LEVEL = "level";
    public final static int ZERO = 0;
    public final static String IS_VIP = "isVip";
    public final static String USR = "usr";
    /**
     * STEP and STEP_NUMBER below both hold "step", so either name yields the same key, and editing
     * only one would make them differ.
     */
    public final static String STEP = "step";
    /**
     * This is "uniquecheck" with no separator, while UNIQ_CHECK further down is "uniq_check", so
     * the two are separate keys.
     */
    public final static String UNIQUE_CHECK = "uniquecheck";
    public final static String MARK_TIME = "marktime";
    public final static String STEP_NUMBER = "step";
    public final static String CHAPTER_COUNTS = "chapter_counts";
    public final static String TOPIC_ID = "topic_id";
    public final static String ACCESS_TYPE = "access_type";

    /**
     * The numeric values 1 and 2 sit next to the QUERY_TYPE key string.
     */
    public final static int QUERY_TYPE_ONE = 1;
    public final static int QUERY_TYPE_TWO = 2;
    public final static String QUERY_TYPE = "queryType";

    public final static String FLOOR = "floor";
    public final static String BOOK_ID = "bookId";
    /**
     * NOTE_CHAPTER_ID further down holds the same "chapterId" string, so both names give one key.
     */
    public static final String CHAPTER_ID = "chapterId";
    public static final String CHAPTER_NAME = "chaptername";
    public static final String SUMMARY = "summary";
    public static final String CONTENT = "content";
    public static final String SCALE = "scale";


    public static final String CDN = "cdn";
    public static final String BODY = "body";
    public final static String AVATAR = "avatar";
    public final static String AVATAR_FRAME = "avatarFrame";
    public static final String IS_AUTHOR = "is_author";
    public static final String LIKED = "liked";

    public static final String LIKE_NUM = "like_num";
    public static final String USER = "user";
    public static final String NICK = "nick";

    /**
     * Has the same value, 0, as ZERO above.
     */
    public static final int INDEX_ZERO = 0;
    public static final int INDEX_ONE = 1;

    public static final int NOTE_KIND_ONE = 1;
    public static final int NOTE_KIND_TWO = 2;

    /**
     * A fixed negative value, -9999, distinct from the 0, 1 and 2 codes in this class.
     */
    public static final int SENTINEL_NEGATIVE = -9999;

    public static final String VALUE = "value";
    public static final String SIGN = "sign";
    public static final String START_CHAPTER_ID = "startChapterId";
    public static final String CHAPTER_IDS = "chapterIds";

    public static final String START = "start";
    public static final String PAGE = "page";
    public static final String UUIDS = "uuids";
    public static final String CIRCLE_ID = "circle_id";
    public static final String TIMESTAMP = "timestamp";

    public static final String UNIQ_CHECK = "uniq_check";

    public final static String USER_INFO = "user_info";
    public static final String POSITION_START = "positionstart";
    public static final String POSITION_END = "positionend";
    public static final String NOTES_TYPE = "notesType";
    public static final String NOTE_CHAPTER_ID = "chapterId";
    public static final String FETCH_DATA = "fetchData";
}
