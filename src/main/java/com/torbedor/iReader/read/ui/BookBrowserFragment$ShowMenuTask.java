/*
 * Toggles the reader's main menu. If the menu can be closed, it is dismissed. Otherwise a fresh
 * ReadMenu_Bar is built, configured from fragment state and the read config, and shown under the
 * same id. Progress values are taken from the previous bar before it is replaced.
 * bookDetailPending drives the download and task flags and is cleared once the menu is shown. The
 * nested listeners created here receive this task and handle brightness, menu open/close, window
 * status, menu-bar, window-menu and red-point events.
 */
package com.torbedor.iReader.read.ui;

import com.dj.cihuai.floatwindow.FloatClickTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.window.ReadMenuAdapter;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;

import org.json.JSONException;
import org.json.JSONObject;

class BookBrowserFragment$ShowMenuTask implements Runnable {
   final BookBrowserFragment owner;
   /**
    * Copied onto the new bar's isImmersive field.
    */
   final boolean immersiveFlag;
   final String sourceKey;
   final BookBrowserFragment fragment;
   final String menuTrackName;

   BookBrowserFragment$ShowMenuTask(final BookBrowserFragment owner, final boolean immersiveFlag, final String sourceKey) {
      this.owner = owner;
      this.immersiveFlag = immersiveFlag;
      this.sourceKey = sourceKey;
      this.fragment = owner;
      this.menuTrackName = sourceKey;
   }

   public void run() {
      int maxValue = 0;
      int minValue = 0;
      int curProgress = 0;
      // 900000000 is the id under which the read menu is shown
      if(((BaseFragment)this.owner).mControl.canCloseMenu()) {
         ((BaseFragment)this.owner).mControl.dissmiss(900000000);
      } else {
         // When the menu cannot open, the task continues only if menu 900000004 is showing; that
         // menu is dismissed first, and otherwise the task returns without showing anything.
         if(!((BaseFragment)this.owner).mControl.canOpenMenu()) {
            if(!((BaseFragment)this.owner).mControl.isShowing(900000004)) {
               return;
            }

            ((BaseFragment)this.owner).mControl.dissmiss(900000004);
         }

         SystemBarUtil.openNavigationBar(this.owner.getActivity());
         this.owner.updateStatusBarLightMode();
         // The old bar's max, min and current progress are read before the field is overwritten
         // below; with no previous bar all three stay 0.
         if(this.owner.readMenuBar != null) {
            maxValue = this.owner.readMenuBar.mMaxValue;
            minValue = this.owner.readMenuBar.mMinValue;
            curProgress = this.owner.readMenuBar.mCurProgress;
         }

         boolean needDownChap;
         // While book detail is pending, the bar always shows chapter download as needed and no
         // task, without asking the fragment or Util.
         if(this.owner.bookDetailPending) {
            needDownChap = true;
         } else {
            needDownChap = this.owner.needDownloadChapter();
         }

         boolean hasTask;
         if(this.owner.bookDetailPending) {
            hasTask = false;
         } else {
            hasTask = Util.hasTask(this.owner.book);
         }

         BookBrowserFragment fragment = this.owner;
         // The write-idea flag is true only when the current page supports it and is not a patch
         // page.
         ReadMenu_Bar menuBar = new ReadMenu_Bar(this.owner.getActivity(), this.owner.book.getBookItem().mBookID, this.owner.layoutCore.isCurtPageSupportWriteIdea() && !this.owner.isPatchPageCurrent(), false);
         fragment.readMenuBar = menuBar;
         this.owner.readMenuBar.setHasTask(hasTask);
         this.owner.readMenuBar.setHasNeedDownChap(needDownChap);
         this.owner.readMenuBar.setIsShowListen(TtsUtils.isBookTtsMissing(this.owner.book));
         this.owner.readMenuBar.setIsShowFloatWindow(FloatClickTracker.shouldShowFloatWindow());
         this.owner.readMenuBar.setProgress(maxValue, minValue, curProgress);
         this.owner.readMenuBar.setHasVipOrAssets(this.owner.checkVipOrAssets(false));
         this.owner.readMenuBar.isImmersive = this.immersiveFlag;
         ReadMenu_Bar addBkBar = this.owner.readMenuBar;
         boolean addBkVisible;
         // The add-to-shelf button shows only for a book that is not on the shelf, in portrait
         // orientation.
         if(!this.owner.isAddedToBookShelf() && !this.owner.isLandscape()) {
            addBkVisible = true;
         } else {
            addBkVisible = false;
         }

         addBkBar.setAddBkVisible(addBkVisible);
         this.owner.readMenuBar.setHasAddBkStatus(this.owner.isAddedToBookShelf());
         this.owner.readMenuBar.setShowWriteChapterComment(!this.owner.isWriteCommentHidden());
         // FlyingPageListener is attached only when detail is pending and the current page is a
         // patch page.
         if(this.owner.bookDetailPending && this.owner.isPatchPageCurrent()) {
            this.owner.readMenuBar.setFlyListener(new BookBrowserFragment$ShowMenuTask$FlyingPageListener(this));
         }

         // Night theme is detected by the name prefix of the theme in use.
         this.owner.yejianTheme = ConfigMgr.getInstance().getReadConfig().mUseTheme.startsWith("theme_bg_yejian");
         this.owner.readMenuBar.setNightCheck(this.owner.yejianTheme);
         boolean autoBrightness;
         float brightness;
         // Night mode has its own auto flag and brightness. The chosen value is scaled by 100 and
         // truncated, so 0.455 gives 45.
         if(ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            autoBrightness = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
            brightness = ConfigMgr.getInstance().getReadConfig().mBrightnessForNight;
         } else {
            autoBrightness = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
            brightness = ConfigMgr.getInstance().getReadConfig().mBrightness;
         }

         int brightPercent = (int)(brightness * 100.0F);
         this.owner.readMenuBar.initBright(brightPercent, autoBrightness);
         this.owner.readMenuBar.setListenerBright(new BookBrowserFragment$ShowMenuTask$BrightListener(this));
         this.owner.readMenuBar.setMenuOpenCloseListener(new BookBrowserFragment$ShowMenuTask$MenuStateListener(this));
         this.owner.initReadMenuListeners(this.owner.readMenuBar);
         LOG.I("LOG", "----- mEnableShowSysBar:" + ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar);
         // With mEnableShowSysBar off, the system bars are revealed while the menu shows; the tint
         // manager is disabled only in multi-window mode on HarmonyOS.
         if(!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            if(APP.isInMultiWindowMode && DeviceInfor.isHarmonyOs()) {
               SystemBarUtil.setSystemBarEnabled(this.owner.systemBarTintManager, false);
            } else {
               SystemBarUtil.setSystemBarEnabled(this.owner.systemBarTintManager, true);
            }

            SystemBarUtil.setNavigationBarColor(this.owner.getActivity().getWindow(), ReadMenuAdapter.getNavigationBarColor());
            this.owner.activity.showSystemStatusBar();
            if(!APP.isInMultiWindowMode) {
               // The top padding is the menu header height, falling back to 28 dp in pixels when
               // that height is 0 or less; multi-window mode uses the status-bar height from Util
               // instead.
               int barPadding = IMenu.MENU_HEAD_HEI;
               if(barPadding <= 0) {
                  barPadding = Util.dipToPixel2(28);
               }

               if(this.owner.readMenuBar != null) {
                  this.owner.readMenuBar.setBarPadding(barPadding);
               }
            } else {
               if(this.owner.readMenuBar != null) {
                  this.owner.readMenuBar.setBarPadding(Util.getHWStatusBarHeight());
               }
            }
         }

         this.owner.readMenuBar.setMenus(IMenu.initReadMenu());
         this.owner.layoutCore.getPageContent();
         this.owner.readMenuBar.setListenerWindowStatus(new BookBrowserFragment$ShowMenuTask$WindowStatusListener(this));
         this.owner.readMenuBar.setListenerMenuBar(new BookBrowserFragment$ShowMenuTask$BookBrowserMenuBarListener(this));
         this.owner.readMenuBar.setIWindowMenu(new BookBrowserFragment$ShowMenuTask$WindowMenuClickListener(this));
         this.owner.readMenuBar.setIRedPointListener(new BookBrowserFragment$ShowMenuTask$RedPointListener(this));

         try {
            // The tracking payload holds the read statistics plus a position. A JSONException is
            // swallowed, so the menu is still shown.
            JSONObject eventData = new JSONObject();
            this.owner.fillReadStatistics(eventData);
            eventData.put("position", "负一屏");
            MineRely.sensorsTrack("v3_get_Item", eventData);
         } catch (JSONException e) {
            ;
         }

         ((BaseFragment)this.owner).mControl.show(900000000, this.owner.readMenuBar);
         // Cleared only after showing, so the flags set above used it for this one opening.
         this.owner.bookDetailPending = false;
         // VISIBLEPackOrder is called only for book item types 10 and 24.
         if(this.owner.book.getBookItem().mType == 10 || this.owner.book.getBookItem().mType == 24) {
            this.owner.readMenuBar.VISIBLEPackOrder();
         }

         // setCacheGone is called unless isSpecialBookType holds.
         if(!this.owner.isSpecialBookType()) {
            this.owner.readMenuBar.setCacheGone();
         }
      }

   }
}
