package com.ixvavel.sixninexiu.activity;

/**
 * Redraws the task rows; it does nothing when no list has been loaded yet.
 */
class NewerTaskActivity$3$1 implements Runnable
{
  final NewerTaskActivity$3 this$1;

  NewerTaskActivity$3$1(NewerTaskActivity$3 handler)
  {
    this$1 = handler;
  }
  
  @Override
  public void run()
  {
    if (this$1.this$0.taskAdapter != null) {
      this$1.this$0.taskAdapter.notifyDataSetChanged();
    }
  }
}
