/*
 * Process-wide state for a short drama opened from a "toufang" source, plus a pending jump to the
 * short-play channel tab. createToufangReporter records the source and ids, reads the name and
 * first episode id from JSON, and reports page open. The player then reports start play and first
 * frame, and a back press reports failure for the first stage not reached. Each report moves a
 * stage number that never decreases, and it sends a Sensors event only while the source is toufang
 * and toufangDuanjuId equals duanjuId. The saved jump flag and tab info are consumed and reset by
 * checkJumpKanjuChannel.
 */
package com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.detail

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.torbedor.iReader.adThird.SensorsDataHelper
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.bookshelf.coldread.ShortPlayUtil
import com.torbedor.iReader.tools.LOG

object TouFangDramaReporter {

    const val TAG = "TouFangDramaReporter"
    private const val STATE_NOE = 0 //初始化状态

    /**
     * Stage codes grow with each later stage, and within a stage fail sits one below success, so a
     * success is never overwritten by that same stage's failure.
     */
    private const val STATE_PAGE_OPEN_FAIL = 11
    private const val STATE_PAGE_OPEN_SUCCESS = 12

    private const val STATE_START_PLAY_ERROR = 21
    private const val STATE_START_PLAY_SUCCESS = 22

    private const val STATE_RENDER_ERROR = 31
    private const val STATE_RENDER_SUCCESS = 32

    @Volatile
    private var gotoShortPlayPage = false
    private var gotoTab = 0
    private var channelKey = ""
    /**
     * Counts calls to saveGotoShort; only the first call copies its flag into isFromReYun.
     */
    @Volatile
    private  var getReYunCount = 0
    private var isFromReYun:Boolean = false

    const val TouFang  = "toufang"
    var toufangfrom = ""

    /**
     * createToufangReporter sets toufangDuanjuId and duanjuId to the same value, so the report
     * guard holds unless a caller changes one of these public vars.
     */
    var toufangDuanjuId = 0
    var toufangJujiId = 0
    var toufangDuanjuName = ""
    var jujiName = ""
    var duanjuId = 0
    private var state = STATE_NOE

    /**
     * Becomes true after a successful toufang page open and false on back press.
     */
    @JvmStatic
    var isTouFangDuanJu:Boolean = false


    /**
     * Accepts only equal or higher stages. For example, at 22 a call with 11 returns false and
     * state stays 22, while 22 or 31 is stored. Callers ignore the result.
     */
    private fun changeState(nextState: Int): Boolean {
        if(state > nextState) {
            return false
        }
        state = nextState
        return true
    }


    @JvmStatic
    fun saveGotoShort(flag : Boolean){
        LOG.D(TAG,"saveGotoShort -- flag : $flag , gotoShortPlayPage : $gotoShortPlayPage")
        gotoShortPlayPage = flag
        // Every call counts, including the reset from checkJumpKanjuChannel, so later calls never
        // touch isFromReYun.
        getReYunCount++
        if(getReYunCount == 1){
            isFromReYun = gotoShortPlayPage
        }
    }

    @JvmStatic
    fun saveIsFromReYun(flag : Boolean){
        LOG.D(TAG,"saveIsFromReYun -- flag : $flag , isFromReYun : $isFromReYun")
        // Overrides isFromReYun at any time, including after the first saveGotoShort.
        isFromReYun = flag
    }

    @JvmStatic
    fun getGotoShort() : Boolean{
        LOG.D(TAG,"getGotoShort -- gotoShortPlayPage : $gotoShortPlayPage")
        return gotoShortPlayPage
    }

    @JvmStatic
    fun getIsFromReYun() : Boolean{
        LOG.D(TAG,"getIsFromReYun -- gotoShortPlayPage : $isFromReYun")
        return isFromReYun
    }

    @JvmStatic
    fun saveGotoShortInfo(tabIndex : Int , key : String){
        LOG.D(TAG,"saveGotoShort -- tabIndex : $tabIndex , channelKey : $key")
        gotoTab = tabIndex
        channelKey = key
    }

    @JvmStatic
    fun getTabChannelKey() : String{
        LOG.D(TAG,"getGotoShort -- gotoShortPlayPage : $channelKey")
        return channelKey
    }

    @JvmStatic
    fun getTabIndex() : Int{
        LOG.D(TAG,"getGotoShort -- gotoShortPlayPage : $gotoTab")
        return gotoTab
    }

    @JvmStatic
    fun isToufangDrama():Boolean{
        // Both ids start at 0, so before createToufangReporter runs only the source test decides
        // the result.
        return toufangfrom == TouFang&&toufangDuanjuId == duanjuId
    }

    @JvmStatic
    fun checkJumpKanjuChannel(){
        // A jump needs a toufang drama or the saved flag, and also a nonzero tab and a non-empty
        // key; neither the tab nor the key is passed on to the jump.
        if(isToufangDrama()||getGotoShort()){
            if(getTabIndex() != 0 && !TextUtils.isEmpty(getTabChannelKey())) {
                val activity = APP.getCurrActivity()
                activity?.let {
                    ShortPlayUtil.jumpToShortPlayChannel(it)
                }
                // The pending jump is cleared even when there is no current activity, so it is
                // dropped rather than retried.
                saveGotoShortInfo(0, "")
                saveGotoShort(false)
                LOG.D(TAG,"---checkJumpKanjuChannel --- ")
            }
        }
    }

    /**
     * Overwrites source and ids on every call; a null dramaId becomes 0 in both ids.
     */
    fun createToufangReporter(from: String, dramaData: String?, dramaId: Int?){


        toufangfrom = from
        toufangDuanjuId = dramaId?:0
        duanjuId = dramaId?:0

        dramaData?.let {
            if (it.isNotEmpty()){
                val jsonData = JSON.parseObject(it)
                if (jsonData.containsKey("name")) {
                    toufangDuanjuName = jsonData.getString("name")
                }
                if (jsonData.containsKey("episode_list")){
                    // Only the first episode's id is read; an empty list or a missing id keeps the
                    // previous toufangJujiId.
                    val episodeList = JSON.parseArray(jsonData.getString("episode_list"))
                    episodeList.let{list ->
                        if(list.size > 0){
                            val jujiData = list.getJSONObject(0)
                            if (jujiData.containsKey("id")) {
                                toufangJujiId= jujiData.getInteger("id")
                            }
                        }
                    }
                }
            }
        }

        if (from == TouFang) {
            // Only an explicit id of 0 or less counts as invalid; a null id takes the success path
            // with ids of 0.
            if (dramaId != null && dramaId <= 0) {
                //无效的短剧id
                reportPlayerOpen(false, "未获取正确第短剧 id")
            } else {
                isTouFangDuanJu = true
                reportPlayerOpen(true, "进入到短剧播放的页面")
            }
        }
    }

    private fun reportPlayerOpen(isSuccess:Boolean,msg:String){
        // The stage moves before the guard is checked, so it advances even when no event is sent.
        if (isSuccess) {
            changeState(STATE_PAGE_OPEN_SUCCESS)
        } else {
            changeState(STATE_PAGE_OPEN_FAIL)
        }
        if (toufangfrom == TouFang&&toufangDuanjuId == duanjuId) {
            duanjuReport("task_toufang_openplay", isSuccess, msg)
        }
    }

    fun reportPlayerStartPlay(isSuccess:Boolean,msg: String) {
        if(isSuccess) {
            changeState(STATE_START_PLAY_SUCCESS)
        } else {
            changeState(STATE_START_PLAY_ERROR)
        }
        if (toufangfrom == TouFang&&toufangDuanjuId == duanjuId) {
            duanjuReport("task_toufang_startplay", isSuccess, msg)
        }
    }

    fun reportPlayerRenderFirstFrame(isSuccess:Boolean,msg: String) {
        if(isSuccess) {
            changeState(STATE_RENDER_SUCCESS)
        } else {
            changeState(STATE_RENDER_ERROR)
        }
        if (toufangfrom == TouFang&&toufangDuanjuId == duanjuId) {
            duanjuReport("task_toufang_firstframeplay", isSuccess, msg)
        }
    }

    /**
     * Reports failure for the first stage not yet reached. For example, at state 12 (opened) 12 is
     * below 21, so start play is reported failed; at 31 or above nothing is sent.
     */
    fun reportPlayerPageBackPressed(){
        // An empty source means createToufangReporter never ran, so there is nothing to report.
        if(toufangfrom.isEmpty()){
            return
        }
        isTouFangDuanJu = false
        when {
            state < STATE_PAGE_OPEN_FAIL -> {
                //退出解剧过程中，用户点击返回退出
                reportPlayerOpen(false, "开剧过程中，用户点击返回退出")
            }
            state < STATE_START_PLAY_ERROR -> {
                //退出解剧过程中，用户点击返回退出
                reportPlayerStartPlay(false, "开剧过程中，用户点击返回退出")
            }
            state < STATE_RENDER_ERROR -> {
                //退出解剧过程中，用户点击返回退出
                reportPlayerRenderFirstFrame(false, "开剧过程中，用户点击返回退出")
            }
        }
    }

    /**
     * The event id and the duanju_id property both use duanjuId, and success becomes "success" or
     * "fail" in the third argument.
     */
    private fun duanjuReport(event: String,isSuccess:Boolean,msg: String) {
        val property = HashMap<String,String>()
        property["duanju_id"] = "${duanjuId}"
        property["duanju_name"] = toufangDuanjuName
        property["juji_id"] = "${toufangJujiId}"
        property["juji_name"] = jujiName
        SensorsDataHelper.trackLaunchEventFull(event,
            0,
            if (isSuccess){"success"} else {"fail"},
            msg,"$duanjuId",null,property
        )
    }
}
