/*
 * Grid view built on AbsViewGridBookShelf that changes only three hooks. Its top offset comes from
 * BookImageFolderView's shared text size, it reports no items of its own, and a size change resets
 * the shared folder height before the base class handles it.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 移动到文件夹时，展现的文件夹页面
 */

public class ViewGridMoveToFolder extends AbsViewGridBookShelf {

   public ViewGridMoveToFolder(Context context) {
      super(context);
      initFolderView();

   }

   private void initFolderView() {
   }

   @Override
   protected int getTopOffset() {
      return BookImageFolderView.sTextSize;
   }

   @Override
   protected int getItemCount() {
      return 0;
   }

   @Override
   protected void dispatchDraw(Canvas canvas) {
      super.dispatchDraw(canvas);
   }

   @Override
   public boolean dispatchTouchEvent(MotionEvent ev) {
      ev.getAction();
      return super.dispatchTouchEvent(ev);
   }

   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      // Set to -1 before super runs, so the base class already sees the reset value when it
      // handles the new size.
      BookImageFolderView.sMeasuredHeight = -1;
      super.onSizeChanged(w, h, oldw, oldh);
   }

   public ViewGridMoveToFolder(Context context, AttributeSet attrs) {
      super(context, attrs);
      initFolderView();
   }

   public ViewGridMoveToFolder(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      initFolderView();
   }
}
