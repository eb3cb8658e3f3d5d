/*
 * Slides the tab strip and search icon up by the search layout's height, or back to 0. The
 * requested state is recorded in needResetFloatVisible, so a repeat request for the same state
 * does nothing. A running animation is stopped before a new 400ms decelerating one starts from the
 * current translation.
 */
package com.torbedor.iReader.ui.fragment;

import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

class BookLibraryFragment$ToggleRunnable implements Runnable {
   final BookLibraryFragment this$0;
   final boolean show;

   BookLibraryFragment$ToggleRunnable(BookLibraryFragment fragment, boolean show) {
      this.this$0 = fragment;
      this.show = show;
   }

   @Override
   public void run() {
      // Repeat posts with the same flag return here, so an animation in progress is not restarted.
      if(this.this$0.needResetFloatVisible != this.show) {
         this.this$0.needResetFloatVisible = this.show;
         if(this.this$0.barAnimator != null && this.this$0.barAnimator.isRunning()) {
            // Listeners are removed before cancel because Android's cancel also fires
            // onAnimationEnd, which would otherwise apply the old direction's end state.
            this.this$0.barAnimator.removeAllListeners();
            this.this$0.barAnimator.removeAllUpdateListeners();
            this.this$0.barAnimator.cancel();
         }

         BookLibraryFragment fragment = this.this$0;
         // Starting from the current translation lets an interrupted slide reverse smoothly; the
         // target is minus the search layout height when showing and 0 otherwise.
         float[] values = new float[]{this.this$0.tabStrip.getTranslationY(), (float)(this.show?-this.this$0.toolSearchLayout.getHeight():0)};
         fragment.barAnimator = ValueAnimator.ofFloat(values);
         this.this$0.barAnimator.addUpdateListener(new BookLibraryFragment$ToggleRunnable$SlideUpdateListener(this));
         this.this$0.barAnimator.addListener(new BookLibraryFragment$ToggleRunnable$SlideAnimatorListener(this));
         this.this$0.barAnimator.setInterpolator(new DecelerateInterpolator());
         this.this$0.barAnimator.setDuration(400L);
         this.this$0.barAnimator.start();
      }

   }
}
