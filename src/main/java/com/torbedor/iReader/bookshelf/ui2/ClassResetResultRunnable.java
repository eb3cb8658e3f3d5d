/*
 * Runs the view refresh after a reset to the shelf class, passing the moved count and the task's
 * callback.
 */
package com.torbedor.iReader.bookshelf.ui2;

class ClassResetResultRunnable implements Runnable {
  final BookClassMoveTask task;

  final int count;

  ClassResetResultRunnable(BookClassMoveTask task, int count) {
    this.task = task;
    this.count = count;
  }

  @Override
  public void run() {
    this.task.v.refreshItem(this.count, this.task.r);
  }
}
