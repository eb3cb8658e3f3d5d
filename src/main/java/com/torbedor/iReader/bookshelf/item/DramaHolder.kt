/*
 * Represents one short drama on the bookshelf. fastjson maps the annotated fields to and from the
 * named JSON keys. An instance is filled either by the Builder or by a no-argument construction
 * followed by direct field assignment, and the ShelfBook overrides hand the fields to shelf code.
 * mStatus, mType and mTime are left out of JSON output, yet mStatus and mType still feed getLabel
 * and getType.
 */
package com.torbedor.iReader.bookshelf.item

import android.os.SystemClock

import com.alibaba.fastjson.annotation.JSONField

class DramaHolder : ShelfBook {

    @JSONField(name = "id")
    var mDramaId: Long = 0

    @JSONField(name = "play_id")
    var mZyDramaId = 0

    @JSONField(name = "short_play_name")
    var mDramaName: String = ""

    @JSONField(name = "cover_url")
    var mUrl: String = ""

    @JSONField(name = "current_count")
    var mTotalCount = 0

    @JSONField(name = "order")
    var mCurrentCount = 1

    @JSONField(name = "drama_source_type")
    var mSourceType = 2

    @JSONField(name = "drama_watch_progress")
    var mWatchProgress: Long = 0

    @JSONField(serialize = false)
    var mStatus = "完结"

    @JSONField(serialize = false)
    var mType = 31

    /**
     * Evaluated separately for each instance; elapsedRealtime counts milliseconds since boot, not
     * wall-clock time.
     */
    @JSONField(serialize = false)
    var mTime = SystemClock.elapsedRealtime()

    constructor() {}

    /**
     * Copies the builder's values field by field. Anything the caller did not set keeps the
     * Builder default, and those defaults match the class's own.
     */
    constructor(builder: Builder) {
        mDramaId = builder.dramaId
        mZyDramaId = builder.zyDramaId
        mDramaName = builder.dramaName
        mUrl = builder.url
        mTotalCount = builder.totalCount
        mCurrentCount = builder.currentCount
        mStatus = builder.status
        mType = builder.type
        mTime = builder.time
        mSourceType = builder.dramaSourceType
        mWatchProgress = builder.watchProgress
    }

    /**
     * Each setter stores its value and returns the same Builder so calls chain. build() may be
     * called more than once, and each call makes a new DramaHolder from the current values.
     */
    class Builder {
        var dramaId: Long = 0
        var zyDramaId = 0
        var dramaName: String = ""
        var url: String = ""
        var totalCount = 0
        var currentCount = 1
        var dramaSourceType = 2
        var status = "完结"
        var type = 31
        /**
         * Read when the Builder is created, not when build() runs, so a Builder kept for a while
         * passes on an older time.
         */
        var time = SystemClock.elapsedRealtime()
        var externalId: String = ""
        var watchProgress: Long = 0

        fun totalCount(totalCount: Int): Builder {
            this.totalCount = totalCount
            return this
        }

        fun type(type: Int): Builder {
            this.type = type
            return this
        }

        fun time(time: Long): Builder {
            this.time = time
            return this
        }

        fun url(url: String): Builder {
            this.url = url
            return this
        }

        fun status(status: String): Builder {
            this.status = status
            return this
        }

        fun dramaSourceType(dramaSourceType: Int): Builder {
            this.dramaSourceType = dramaSourceType
            return this
        }

        fun dramaId(dramaId: Long): Builder {
            this.dramaId = dramaId
            return this
        }

        fun zyDramaId(zyDramaId: Int): Builder {
            this.zyDramaId = zyDramaId
            return this
        }

        fun dramaName(dramaName: String): Builder {
            this.dramaName = dramaName
            return this
        }

        fun currentCount(currentCount: Int): Builder {
            this.currentCount = currentCount
            return this
        }

        fun build(): DramaHolder {
            return DramaHolder(this)
        }

        fun externalId(id: String): Builder {
            externalId = id
            return this
        }

        fun watchProgress(progress: Long): Builder {
            watchProgress = progress
            return this
        }
    }

    override fun getId(): Long {
        return mDramaId
    }

    /**
     * Joins current episode, total and status: mCurrentCount 3, mTotalCount 20 and status S give
     * "3集/20集 S".
     */
    override fun getLabel(): String {
        return "${mCurrentCount}集/${mTotalCount}集" + " " + mStatus
    }

    override fun getType(): Int {
        return mType
    }

    override fun getPlayId(): Int {
        return mZyDramaId
    }

    override fun getName(): String {
        return mDramaName
    }

    override fun getDramaSourceType(): Int {
        return mSourceType
    }

    override fun getCurrentIndex(): Int {
        return mCurrentCount
    }

    override fun getWatchProgress(): Long {
        return mWatchProgress
    }

    /**
     * Only a positive mDramaId counts, so a holder left at the default 0 is not legal.
     */
    override fun legal(): Boolean {
        return mDramaId > 0
    }
}
