/*
 * Sets the fixed visibility, alpha and shader width at the start and end of the slide animation
 * built by ToggleRunnable, while SlideUpdateListener handles the frames in between. The show flag
 * chooses the branch in both callbacks. Showing hides the search layout, reveals the icon and ends
 * with a 100dp shader. Hiding does the reverse and ends with the shader at 0.
 */
package com.torbedor.iReader.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.torbedor.iReader.tools.Util;

class BookLibraryFragment$ToggleRunnable$SlideAnimatorListener extends AnimatorListenerAdapter {
   final BookLibraryFragment$ToggleRunnable this$1;

   BookLibraryFragment$ToggleRunnable$SlideAnimatorListener(BookLibraryFragment$ToggleRunnable runnable) {
      this.this$1 = runnable;
   }

   @Override
   public void onAnimationEnd(Animator animator) {
      super.onAnimationEnd(animator);
      // Hiding ends with the classify content fully opaque, the search layout visible (0), the
      // icon gone (8) and no shader.
      if(!this.this$1.show) {
         this.this$1.this$0.setClassifyAlpha(1.0F);
         this.this$1.this$0.toolSearchLayout.setVisibility(0);
         this.this$1.this$0.searchIcon.setVisibility(8);
         this.this$1.this$0.tabStrip.setRightTransparentShaderWidth(0);
      } else {
         this.this$1.this$0.tabStrip.setRightTransparentShaderWidth(Util.dipToPixel2(100));
      }

   }

   @Override
   public void onAnimationStart(Animator animator) {
      super.onAnimationStart(animator);
      // These start values match fraction 0 in SlideUpdateListener: for showing, shader 0 and the
      // search layout invisible (4); for hiding, a 100dp shader and classify alpha 0.
      if(this.this$1.show) {
         this.this$1.this$0.toolSearchLayout.setVisibility(4);
         this.this$1.this$0.searchIcon.setVisibility(0);
         this.this$1.this$0.tabStrip.setRightTransparentShaderWidth(0);
      } else {
         this.this$1.this$0.toolSearchLayout.setVisibility(0);
         this.this$1.this$0.tabStrip.setRightTransparentShaderWidth(Util.dipToPixel2(100));
         this.this$1.this$0.setClassifyAlpha(0.0F);
      }

   }
}
