/*
 * Updates the bar on each animation frame. It moves the tab strip and search icon together by the
 * animated value and fades them by the animated fraction, which runs from 0 to 1 in both
 * directions.
 */
package com.torbedor.iReader.ui.fragment;

import android.animation.ValueAnimator;

import com.torbedor.iReader.tools.Util;

class BookLibraryFragment$ToggleRunnable$SlideUpdateListener implements ValueAnimator.AnimatorUpdateListener {
   final BookLibraryFragment$ToggleRunnable this$1;

   BookLibraryFragment$ToggleRunnable$SlideUpdateListener(BookLibraryFragment$ToggleRunnable runnable) {
      this.this$1 = runnable;
   }

   @Override
   public void onAnimationUpdate(ValueAnimator animator) {
      // Cast to Float because ToggleRunnable builds the animator with ofFloat.
      Float value = (Float)animator.getAnimatedValue();
      this.this$1.this$0.tabStrip.setTranslationY(value.floatValue());
      this.this$1.this$0.searchIcon.setTranslationY(value.floatValue());
      float fraction = animator.getAnimatedFraction();
      if(!this.this$1.show) {
         this.this$1.this$0.searchIcon.setAlpha(1.0F - fraction);
         // If dipToPixel2(100) gives 300, a fraction of 0.25 sets width 225 when hiding and 75
         // when showing.
         this.this$1.this$0.tabStrip.setRightTransparentShaderWidth((int)(Util.dipToPixel2(100) * (1.0F - fraction)));
         this.this$1.this$0.setClassifyAlpha(fraction);
      } else {
         this.this$1.this$0.tabStrip.setRightTransparentShaderWidth((int)(Util.dipToPixel2(100) * fraction));
         this.this$1.this$0.searchIcon.setAlpha(fraction);
      }

   }
}
