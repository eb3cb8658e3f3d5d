/*
 * A process-wide singleton holding reading task data. It requests the open-book configuration
 * through OpenBookTaskFetcher and parses each config entry into a ReadGoldTask keyed by its task
 * key. From the same response it keeps the thirty-day task, the chapter-end reward info and the
 * new-user dialog config. Separate setters store the paragraph-end coin, surprise red packet,
 * withdraw reminder and gift data passed in by callers. State lives in volatile fields and a
 * ConcurrentHashMap, so values written in fetch callbacks are visible to readers on other threads.
 */
package com.torbedor.iReader.read.task;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 阅读相关任务的数据中心：进入阅读页的任务配置（阅读、听书、短剧、暑期）、章末金币、段末金币、
 * 惊喜红包、提现提醒、30 日任务与新用户礼包。配置来自 URL_OPEN_BOOK_CONFIG（经 OpenBookTaskFetcher），
 * 其余由冷启动等接口解析后交给这里保存。
 */
public class ReadTaskManager {

    private static final String TAG = "ReadTaskManager";

    /** 阅读时长任务 */
    public static final int TASK_TYPE_READ = 1006;
    /** 听书时长任务 */
    public static final int TASK_TYPE_LISTEN = 1007;
    /** 短剧观看任务 */
    public static final int TASK_TYPE_SERIES = 1008;
    /** 暑期活动任务 */
    public static final int TASK_TYPE_SUMMER = 1009;
    /** 30 日任务 */
    public static final int TASK_TYPE_THIRTY = 1010;

    private static final ReadTaskManager sInstance = new ReadTaskManager();

    /**
     * Maps a task key to its parsed task. A later response with the same key replaces the entry,
     * but nothing removes entries, so a key the newest response omits still returns older data.
     */
    private final Map<String, ReadGoldTask> mTasks = new ConcurrentHashMap<>();
    /**
     * Used only for non-forced fetches; a forced fetch builds a fresh OpenBookTaskFetcher in place
     * of this one.
     */
    private final OpenBookTaskFetcher mFetcher = new OpenBookTaskFetcher();
    /**
     * Replaced by each chapter_end in a response or by a direct parseChapterEndTask call, and null
     * when that object was null.
     */
    private volatile TaskRewardInfo mChapterEndTask;
    private volatile ParagraphEndCoinTask mParagraphCoinTask;
    private volatile JSONObject mSurpriseRedPacket;
    private volatile JSONObject mWithdrawReminder;
    /**
     * Overwritten only when a response contains the thirty_task key.
     */
    private volatile ThirtyTaskData mThirtyTask;
    private volatile NewUsrGiftData mNewUsrGiftData;
    private volatile NewUserGoldDialogConfig mNewUserGoldDialogConfig;

    public static ReadTaskManager getInstance() {
        return sInstance;
    }

    /**
     * 任务类型对应的任务键
     */
    private static String keyOf(int taskType) {
        // This is the fallback key when a config entry has no key field. A type outside the
        // switch, such as TASK_TYPE_THIRTY (1010), maps to its decimal text "1010".
        switch (taskType) {
            case TASK_TYPE_READ:
                return "reading_task";
            case TASK_TYPE_LISTEN:
                return "ting_task";
            case TASK_TYPE_SERIES:
                return "series_reading_task";
            case TASK_TYPE_SUMMER:
                return "key_summer_task";
            default:
                return String.valueOf(taskType);
        }
    }

    /**
     * 拉取进入阅读页的任务配置
     *
     * @param view       结果回调，可为空
     * @param force      正在请求时也重新发起
     * @param bookSource 书籍来源
     * @param bookId     书籍id
     * @param taskTypes  任务类型
     */
    public void fetchGoldConfig(final ReadTaskView view, boolean force, String bookSource, int bookId, int... taskTypes) {
        OpenBookTaskFetcher fetcher = force ? new OpenBookTaskFetcher() : mFetcher;
        // On success the body is parsed and stored even when view is null. On failure only a debug
        // line is logged and all stored data stays as it was.
        fetcher.fetchOpenBookTask(new TaskFetchCallback() {
            @Override
            public void onSuccess(JSONObject body) {
                parseOpenBookConfig(body, view);
            }

            @Override
            public void onFail() {
                LOG.D(TAG, "fetchGoldConfig fail");
            }
        }, bookSource, bookId, taskTypes);
    }

    /**
     * 书架进入时拉取阅读与听书任务
     */
    public void fetchReadTask() {
        fetchGoldConfig(null, false, "", 0, TASK_TYPE_READ, TASK_TYPE_LISTEN);
    }

    /**
     * 拉取阅读时长任务
     */
    public void fetchTaskConfig(ReadTaskView view, boolean force, String bookSource, int bookId) {
        fetchGoldConfig(view, force, bookSource, bookId, TASK_TYPE_READ);
    }

    /**
     * 拉取章末与短剧挂件用到的任务
     */
    public void fetchTaskForChapterEnd(ReadTaskView view) {
        fetchGoldConfig(view, true, "", 0, TASK_TYPE_READ, TASK_TYPE_SERIES, TASK_TYPE_SUMMER);
    }

    /**
     * 拉取 30 日任务，结束后（无论成败）在主线程执行 callback
     */
    public void fetchThirtyTaskWithCallback(boolean force, final Runnable callback) {
        // Passing callback in both slots makes it run after success and after failure alike.
        fetchThirtyTaskWithCallback(force, callback, callback);
    }

    /**
     * 拉取 30 日任务：成功后执行 callback，失败后执行 failCallback
     */
    public void fetchThirtyTaskWithCallback(boolean force, final Runnable callback, final Runnable failCallback) {
        OpenBookTaskFetcher fetcher = force ? new OpenBookTaskFetcher() : mFetcher;
        fetcher.fetchOpenBookTask(new TaskFetchCallback() {
            @Override
            public void onSuccess(JSONObject body) {
                // The null view means only stored fields change, so callback can then read
                // getThirtyTaskForChapterEnd or getThirtyTaskForPopup.
                parseOpenBookConfig(body, null);
                if (callback != null) {
                    callback.run();
                }
            }

            @Override
            public void onFail() {
                if (failCallback != null) {
                    failCallback.run();
                }
            }
        }, "", 0, TASK_TYPE_THIRTY);
    }

    /**
     * 章末 30 日任务的数据刷新
     */
    public void requestTaskData() {
        fetchThirtyTaskWithCallback(true, null);
    }

    /**
     * body must not be null. The method stores every config task first, then the thirty-day,
     * chapter-end and dialog parts, and only then pushes values to view; with a null view it stops
     * after storing. todayGold sums the coins of received tiers across all entries: tiers of 100
     * (received), 200 (can receive) and 50 (received) give 150.
     */
    private void parseOpenBookConfig(JSONObject body, ReadTaskView view) {
        int todayGold = 0;
        JSONArray config = body.optJSONArray("config");
        if (config != null) {
            for (int i = 0; i < config.length(); i++) {
                JSONObject taskJO = config.optJSONObject(i);
                if (taskJO == null) {
                    continue;
                }
                ReadGoldTask task = parseTask(taskJO);
                // An explicit key field wins. Otherwise the task_type goes through keyOf, and a
                // missing task_type reads as 0, giving the key "0".
                String key = taskJO.optString("key", keyOf(taskJO.optInt("task_type")));
                mTasks.put(key, task);
                for (ConfigItem item : task.getConfigs()) {
                    if (item.getStatus() == TaskStatus.RECEIVED.getStatus()) {
                        todayGold += item.getCoin();
                    }
                }
            }
        }
        // has() means an absent key keeps the old data. A present key whose value is not an object
        // gives null from parse and clears the stored task; chapter_end behaves the same way.
        if (body.has("thirty_task")) {
            mThirtyTask = ThirtyTaskData.parse(body.optJSONObject("thirty_task"));
        }
        if (body.has("chapter_end")) {
            parseChapterEndTask(body.optJSONObject("chapter_end"));
        }
        // Unlike thirty_task, a missing or non-object value leaves the earlier dialog config in
        // place.
        JSONObject dialogConfig = body.optJSONObject("new_user_gold_dialog");
        if (dialogConfig != null) {
            mNewUserGoldDialogConfig = JSON.parseObject(dialogConfig.toString(), NewUserGoldDialogConfig.class);
        }
        if (view == null) {
            return;
        }
        // The opt getters give 0 for absent numbers and an empty string for an absent url.
        view.updateTotalCoin(body.optInt("total_coin"));
        view.updateBookReadTotalTime(body.optLong("book_read_time"));
        view.updateHalfWelfareUrl(body.optString("half_welfare_url"));
        JSONArray risk = body.optJSONArray("risk_book_ids");
        // The view always receives a set, and it is empty when the body has no risk_book_ids.
        Set<String> riskBooks = new HashSet<>();
        if (risk != null) {
            for (int i = 0; i < risk.length(); i++) {
                // Items are read as text, so numeric ids become decimal strings, and the set
                // merges duplicates.
                riskBooks.add(risk.optString(i));
            }
        }
        view.updateRiskBookIds(riskBooks);
        // This reads the stored field, so a body without the dialog object still passes on the
        // config kept from an earlier response.
        if (mNewUserGoldDialogConfig != null) {
            view.updateNewUserGoldDialogConfig(mNewUserGoldDialogConfig);
        }
        JSONObject floatJO = body.optJSONObject("float_config");
        if (floatJO != null) {
            FloatConfig floatConfig = new FloatConfig();
            floatConfig.show = floatJO.optInt("show") == 1;
            floatConfig.url = floatJO.optString("url");
            view.updateFloatConfig(floatConfig);
        }
        // Sent last, after every other view update.
        view.updateGoldNum(todayGold);
    }

    /**
     * Every object in reward_list becomes a ConfigItem whose type is the entry's task_type. A
     * missing list gives an empty configs list, not null.
     */
    private static ReadGoldTask parseTask(JSONObject taskJO) {
        ReadGoldTask task = new ReadGoldTask();
        task.setInCrId(taskJO.optString("incr_id"));
        task.setWelfareType(taskJO.optString("welfare_type"));
        task.setSeriesWatchTime(taskJO.optLong("series_watch_time"));
        JSONObject beforeDawn = taskJO.optJSONObject("before_dawn");
        if (beforeDawn != null) {
            task.setBeforeDawn(JSON.parseObject(beforeDawn.toString(), BeforeDawnBean.class));
        }
        List<ConfigItem> items = new ArrayList<>();
        JSONArray rewards = taskJO.optJSONArray("reward_list");
        if (rewards != null) {
            for (int i = 0; i < rewards.length(); i++) {
                JSONObject jo = rewards.optJSONObject(i);
                if (jo == null) {
                    continue;
                }
                ConfigItem item = new ConfigItem();
                item.setId(jo.optString("sub_id"));
                item.setTime(jo.optInt("read_time"));
                item.setCoin(jo.optInt("reward_amount"));
                // 与 TaskConfigFetcher 相同：已领取为 1，完成未领取为 2，其余为 0
                int doneStatus = jo.optInt("done_status");
                int rewardStatus = jo.optInt("reward_status");
                // For example, done_status 2 with reward_status 0 stays 0, and reward_status 2
                // becomes RECEIVED whatever done_status is.
                int status = TaskStatus.UN_RECEIVE.getStatus();
                if (rewardStatus == 2) {
                    status = TaskStatus.RECEIVED.getStatus();
                } else if (doneStatus == 2 && rewardStatus == 1) {
                    status = TaskStatus.CAN_RECEIVE.getStatus();
                }
                item.setStatus(status);
                item.setType(taskJO.optInt("task_type"));
                // The fallbacks of 30 here and of 1 for the multiple apply only when the key is
                // absent or not numeric.
                item.setStepTime(jo.optInt("stepTime", 30));
                item.setReceiveMultiple((float) jo.optDouble("receive_multiple", 1));
                item.setNoAdTime(jo.optInt("no_ad_time"));
                item.setCoin2Cash(jo.optInt("coin2cash"));
                item.setPendantCycleTime(jo.optInt("pendant_cycle_time"));
                items.add(item);
            }
        }
        task.setConfigs(items);
        return task;
    }

    /**
     * @param taskType reading_task、ting_task、series_reading_task、key_summer_task ...
     */
    public ReadGoldTask getTask(String taskType) {
        // A null key returns null before reaching the map, because ConcurrentHashMap.get throws
        // NullPointerException on a null key.
        return taskType == null ? null : mTasks.get(taskType);
    }

    public void parseChapterEndTask(JSONObject json) {
        mChapterEndTask = TaskRewardInfo.parse(json);
    }

    /**
     * @param onlyUnfinished 为 true 时，本轮已全部领完则返回 null
     */
    public TaskRewardInfo getChapterEndTask(boolean onlyUnfinished) {
        // The field is read once, so the check and the return see the same object even if a fetch
        // replaces the field in between.
        TaskRewardInfo info = mChapterEndTask;
        // An info with no items counts as all done, so with onlyUnfinished it also returns null.
        if (onlyUnfinished && info != null && info.isAllDone()) {
            return null;
        }
        return info;
    }

    /**
     * 段末领金币的配置
     */
    public void parseParagraphCoinConfig(JSONObject json) {
        if (json == null) {
            mParagraphCoinTask = null;
            return;
        }
        ParagraphEndCoinTask task = new ParagraphEndCoinTask();
        task.firstShowChapterId = json.optInt("first_show_chapter_id");
        task.firstShowSegmentId = json.optInt("first_show_segment_id");
        task.spaceSegment = json.optInt("space_segment");
        task.coinNum = json.optInt("coin_num");
        task.arriveMaxCount = json.optInt("arrive_max_count");
        task.taskId = json.optString("task_id");
        task.eventId = json.optString("event_id");
        mParagraphCoinTask = task;
    }

    /**
     * 惊喜红包的配置，原样保存
     */
    public void parseSurpriseRedPacket(JSONObject json) {
        mSurpriseRedPacket = json;
    }

    /**
     * 提现提醒配置：{"position": 1, "read_time": 秒, ...}，null 表示没有提醒
     */
    public void parseWithdrawReminder(JSONObject json) {
        mWithdrawReminder = json;
    }

    /**
     * 今日阅读时长达到提醒要求、且提醒位置一致时返回提醒配置
     *
     * @param todayReadDuration 今日阅读时长（毫秒）
     * @param position          1 章末
     */
    public JSONObject getWithdrawReminder(long todayReadDuration, int position) {
        JSONObject reminder = mWithdrawReminder;
        // A missing position counts as 1; a different position returns null before the time check.
        if (reminder == null || reminder.optInt("position", 1) != position) {
            return null;
        }
        // read_time is in seconds and the duration in milliseconds, so 600 needs at least 600000.
        // A missing read_time reads as 0, which any duration passes.
        return todayReadDuration >= reminder.optLong("read_time") * 1000L ? reminder : null;
    }

    /**
     * @param taskDuration 今日任务阅读时长（毫秒）；-1 取旧样式的拉活回流任务
     */
    public ThirtyTaskData getThirtyTaskForChapterEnd(long taskDuration) {
        // A received task is never returned. A negative duration asks only for the old style.
        // Otherwise only a new-style task whose readTime, already in milliseconds, has been
        // reached is returned: a readTime of 300000 needs a taskDuration of 300000 or more.
        ThirtyTaskData task = mThirtyTask;
        if (task == null || task.isReceived()) {
            return null;
        }
        if (taskDuration < 0) {
            return task.isNewStyle() ? null : task;
        }
        return task.isNewStyle() && taskDuration >= task.readTime ? task : null;
    }

    public ThirtyTaskData getThirtyTaskForPopup() {
        ThirtyTaskData task = mThirtyTask;
        // Returns null when nothing is stored, when the task is already received, or when it has
        // neither an amount above zero nor a url.
        return task == null || task.isReceived() || task.isEmpty() ? null : task;
    }

    public NewUsrGiftData getNewUsrGiftData() {
        return mNewUsrGiftData;
    }

    public void setNewUsrGiftData(NewUsrGiftData giftData) {
        mNewUsrGiftData = giftData;
    }

    public NewUserGoldDialogConfig getNewUserGoldDialogConfig() {
        // Null until a response has carried new_user_gold_dialog.
        return mNewUserGoldDialogConfig;
    }
}
