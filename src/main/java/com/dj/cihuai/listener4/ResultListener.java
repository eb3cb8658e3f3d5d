package com.dj.cihuai.listener4;

/**
 * The result is untyped, so implementations must use resultType to decide how to treat obj.
 */
public interface ResultListener
{
  
  /**
   * ResultListener回掉函数
   * @param obj 回传的数据对象
   */
  public void onResult(Object obj,int resultType);
  
}
