/*
 * Builds the 追剧 tab's views in code, with a state line above a scrolling list of drama lines. Once
 * the view exists, it takes the theater feed view model and asks it for the first page through
 * launch. Success fills the list and failure turns the state line into a retry button. refresh,
 * showState and showList do nothing until the fields below are set in onCreateView and
 * onViewCreated.
 */
package com.torbedor.app.shortplay.bottomBar

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.torbedor.app.shortplay.feed.viewmodel.TheaterFeedViewModel
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.iReader.bookshelf.coldread.ShortPlayUtil
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.ui.fragment.base.BaseFragment
import com.torbedor.iReader.ui.presenter.FragmentPresenter

/**
 * 追剧 tab of the short play container: the dramas of the theater channel, one line each. A tap
 * opens the drama at the episode the line names. While loading a loading line shows, on failure
 * a retry line.
 */
class ShortPlayTabFragment : BaseFragment<FragmentPresenter<*>>() {

    private var listLayout: LinearLayout? = null
    private var stateView: TextView? = null
    /**
     * From the activity's ViewModelProvider when there is one, so the fragments of one activity
     * share a single instance.
     */
    private var viewModel: TheaterFeedViewModel? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val context = inflater.context
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        val p16 = Util.dipToPixel2(16)
        root.setPadding(p16, p16, p16, p16)

        stateView = TextView(context).apply {
            gravity = Gravity.CENTER
            setPadding(0, p16, 0, p16)
            setTextColor(-0x666667)
        }
        root.addView(stateView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))

        val scrollView = ScrollView(context)
        listLayout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        scrollView.addView(listLayout)
        // Height 0 with weight 1 gives the scroll view all the height left under the state line.
        root.addView(scrollView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = view.context as? FragmentActivity
        viewModel = if (activity != null) {
            ViewModelProvider(activity, ViewModelProvider.NewInstanceFactory()).get(TheaterFeedViewModel::class.java)
        } else {
            // Without an activity, a new model that no store holds is made on each view creation.
            TheaterFeedViewModel()
        }
        refresh()
    }

    private fun refresh() {
        val model = viewModel ?: return
        showState("加载中…", false)
        // Goes through launch rather than loadData, so the model's dataSource is not changed. Only
        // the list half of the pair is used, and the total is dropped.
        model.launch({ model.getVideoItems(true) }, { showList(it.first) }, { showState("加载失败，点击重试", true) })
    }

    private fun showState(text: String, retry: Boolean) {
        stateView?.visibility = View.VISIBLE
        stateView?.text = text
        // The listener is null while loading, so a tap on the loading line starts no second
        // request.
        stateView?.setOnClickListener(if (retry) View.OnClickListener { refresh() } else null)
    }

    private fun showList(items: List<VideoModel>) {
        val layout = listLayout ?: return
        // Old lines are removed first, so a retry that succeeds does not show the dramas twice.
        layout.removeAllViews()
        if (items.isEmpty()) {
            // An empty answer also gets a tappable line that reloads.
            showState("暂无短剧", true)
            return
        }
        stateView?.visibility = View.GONE
        val p12 = Util.dipToPixel2(12)
        for (item in items) {
            // Videos without collectionInfo get no line.
            val info = item.collectionInfo ?: continue
            val line = TextView(layout.context)
            // The name falls back to desc, then to "". For example, with currentCount 30 the line
            // reads name, then 共30集 on a second line.
            var text = if (TextUtils.isEmpty(info.playName)) item.desc ?: "" else info.playName
            if (info.currentCount > 0) {
                text += "\n" + "共" + info.currentCount + "集"
            }
            line.text = text
            line.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
            line.setTextColor(Color.parseColor("#333333"))
            line.setPadding(0, p12, 0, p12)
            line.setOnClickListener {
                if (!TextUtils.isEmpty(info.playId)) {
                    // An order of 0 or less opens episode 1.
                    val order = if (info.order > 0) info.order else 1
                    ShortPlayUtil.openShortPlayer(info.playId, order, 2, item.watchProgress, false, info.playName)
                }
            }
            layout.addView(line)
        }
    }
}
