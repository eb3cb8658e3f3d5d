/*
 * Shows the recommended-books block of the TTS player and handles its clicks. Binding needs an
 * attached TtsPlayerPresenter with a loaded book and book info. An empty book list hides the
 * block; otherwise the list is shown along with the current book id. An item tap jumps to the
 * item's url through the presenter and sends a click_Item analytics event. The refresh control
 * reloads recommendations, and the more control opens a main-page tab.
 */
package com.torbedor.iReader.read.TtsNew.holder;

import android.content.Context;
import android.view.View;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.TtsPlayerPresenter;
import com.torbedor.iReader.read.TtsNew.bean.HolderBean;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.read.TtsNew.ui.view.PlayerRecommendLayout;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.BasePresenter;

import org.json.JSONObject;

public class PlayerRecommendHolder extends BaseHolder<PlayerRecommendLayout> {

    public PlayerRecommendHolder(Context context, BasePresenter presenter) {
        super(new PlayerRecommendLayout(context), presenter);
    }

    @Override
    public void bindHolder(HolderBean bean, int position) {
        super.bindHolder(bean, position);
        // The presenter is cast to TtsPlayerPresenter with no instanceof check, so another
        // presenter type would throw here.
        if (presenter != null && presenter.isViewAttached() && bean instanceof TTSPlayPage.RecommendBean && ((TtsPlayerPresenter) presenter).book != null && ((TtsPlayerPresenter) presenter).book.getBookInfo() != null) {
            TTSPlayPage.RecommendBean recommendBean = (TTSPlayPage.RecommendBean) bean;
            if (Util.isEmpty(recommendBean.books)) {
                Util.hideView(view);
            } else {
                Util.showViews(view);
                // The current book id is read once, at bind time, and handed to the layout with
                // the beans.
                final int bookId = ((TtsPlayerPresenter) presenter).book.getBookInfo().mBookID;
                view.setBooks(recommendBean,bookId);
                view.setOnItemClickListener(new PlayerRecommendLayout.ItemClickListener() {
                    @Override
                    public void onItemClick(int type, TTSPlayPage.RecommendItemBean itemBean) {
                        ((TtsPlayerPresenter) presenter).handleUrlJump(itemBean.url);
                        // Errors while building or sending the event are swallowed, so a tracking
                        // failure cannot undo the jump already made above.
                        try {
                            JSONObject data = new JSONObject();
                            data.put("block", "item");
                            data.put("position", "TTS听书");//所属位置
                            data.put("content", "听书业务");//所属内容
                            data.put("button", "推荐内容");//按钮名称

                            data.put("item_id", itemBean.id);

                            SensorsDataHelper.trackEvent2("click_Item", data);
                        } catch (Exception ee) {

                        }
                    }
                });

                view.setClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // The listener can fire long after the bind, so the attach state is
                        // checked again when the click happens.
                        if (presenter != null && presenter.isViewAttached()) {
                            // Views are told apart by identity against the layout's refresh and
                            // more children; any other view gets only the tracking call below.
                            if (v == view.refreshView) {
                                ((TtsPlayerPresenter) presenter).trackPlayButtonClick("换一换");
                                ((TtsPlayerPresenter) presenter).loadRecommend();
                            } else if (v == view.moreView) {
                                if (presenter instanceof TtsPlayerPresenter) {
                                    // Without a live activity, the click is dropped silently,
                                    // along with its tracking.
                                    if (((TtsPlayerPresenter) presenter).getView() != null && ((TtsPlayerPresenter) presenter).getView().getActivity() != null) {
                                        ((TtsPlayerPresenter) presenter).trackPlayButtonClick("更多精彩内容");
                                        PluginRely.jumpToMainPage(((TtsPlayerPresenter) presenter).getView().getActivity(), MainTabConfig.LEGACY_TAB_TYPE_ONE);
                                    }
                                }
                            }
                        }
                        // Reports the click to the auto-track helper in every case, after any
                        // handling above.
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }
    }
}
