/*
 * Drives a recommendation fragment: once its view exists it shows the refresh indicator and
 * fetches a RecommendResult through NewUserRequest, then hands the result to the view's list
 * display, or shows the error view on failure. The automatic, click and pull-down entry points
 * each return early when no view is attached, and all of them end in onRefresh. Both fetch
 * callbacks check attachment again, because the response can arrive after the view is gone. On a
 * successful load, a user who came from the user guide can have the first recommended book opened
 * automatically, at most once per account name.
 */
package com.torbedor.iReader.recommend.presenter

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.dj.cihuai.recommend.api.NewUserRequest
import com.torbedor.iReader.DB.SPHelper
import com.torbedor.iReader.Entrance.BookEntrance
import com.torbedor.iReader.account.Account
import com.torbedor.iReader.recommend.bean.RecommendResult
import com.torbedor.iReader.recommend.ui.NovelRecommendFragment
import com.torbedor.iReader.tools.ABTestUtil
import com.torbedor.iReader.ui.presenter.FragmentPresenter

class NovelRecommendPresenter(view: NovelRecommendFragment) :
    FragmentPresenter<NovelRecommendFragment>(view) {

    /**
     * This is always true, so the first load and clickToRefresh both show the refresh view.
     */
    private val isShowRefreshAnim = true
    private var mData: RecommendResult? = null
    private val fetcher = NewUserRequest()


    fun getActivity(): Activity? {
        if (isViewAttached()) {
            return getView().activity
        }
        return null
    }

    override fun onCreate(saved: Bundle?) {
        super.onCreate(saved)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The first load starts here rather than in onCreate, because autoRefresh needs an
        // attached view.
        autoRefresh(isShowRefreshAnim)
    }

    /**
     * 自动刷新
     *
     * @param showRefreshAnim 是否显示下拉刷新动画
     */
    fun autoRefresh(showRefreshAnim: Boolean) {
        if (!isViewAttached) {
            return
        }

        if (showRefreshAnim) {
            getView().showRefreshView()
        }
        // onRefresh does not check attachment itself, so its callers are responsible for that
        // check.
        onRefresh()
    }

    fun clickToRefresh() {
        if (!isViewAttached) {
            return
        }

        autoRefresh(isShowRefreshAnim)
    }

    fun onRefresh() {
        fetcher.fetch(object : NewUserRequest.CompleteCallback<RecommendResult> {
            override fun onSuccess(h: RecommendResult?) {
                if (!isViewAttached) {
                    return
                }


                // The key includes the account's user name, so each account gets its own once-only
                // flag.
                val hasOpenBookFromGuide = SPHelper.getInstance().getBoolean(
                    "hasOpenBookFromGuide_" + Account.getInstance().userName,
                    false
                )
                if (ABTestUtil.isNaturalGrowthOpenBookConfig() && view.isFromUserGuide && !hasOpenBookFromGuide) {
                    // If the result is null or has no items, no book is opened.
                    h?.items?.getOrNull(0)?.bookId?.let {
                        BookEntrance.openBook(
                            it,
                            null
                        )
                    }
                    // The flag is written even when no book id was found, so the automatic open is
                    // not attempted again for this user.
                    SPHelper.getInstance().setBoolean(
                        "hasOpenBookFromGuide_" + Account.getInstance().userName, true
                    )
                }

                // The list is still shown after a book is opened.
                getView().showListView(h, false, false)
                mData = h
            }

            override fun onFail(code: Int, msg: String?) {
                if (!isViewAttached) {
                    return
                }
                getView().showErrorView(false)
            }
        })
    }

    /**
     * 下拉刷新
     */
    fun pullDownToRefresh() {
        if (!isViewAttached) {
            return
        }

        // Unlike autoRefresh, this path does not call showRefreshView before fetching.
        onRefresh();
    }
}
