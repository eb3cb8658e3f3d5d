/*
 * Runs after a view's back animation ends. It sets the container's allowAutoAnimate back to true
 * and takes the animated view out through the container's removeViewInLayout.
 */
package com.torbedor.iReader.ui.fragment.base;

class FragmentViewContainer$AnimationEndRemover$RemoveTopViewTask implements Runnable {

    final FragmentViewContainer$AnimationEndRemover remover;

    FragmentViewContainer$AnimationEndRemover$RemoveTopViewTask(FragmentViewContainer$AnimationEndRemover remover) {
        super();
        this.remover = remover;
    }

    @Override
    public void run() {
        remover.container.allowAutoAnimate = true;
        remover.container.removeViewInLayout(remover.view);
    }
}
