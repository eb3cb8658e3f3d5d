/*
 * An index node that searchIndex reads as three little-endian ints.
 */
package com.dj.cihuai.dictionary;

final class IndexNode
{
  int key; // 关键字的值
  int offset; // 节点所指向的下层节点的偏移量
  int count; // 节点所含结点个数

  IndexNode(DictionaryFile paramDictionaryFile)
  {
  }
}
