/*
 * Holds one lookup's output buffer and its length or status code.
 */
package com.dj.cihuai.dictionary;

public final class DictResult
{
  public byte[] data; // 记录lookup的结果信息
  public int length; // 数据结果长度
}
