/*
 * Maps dictionary IDs to file names and looks up entries through one shared DictionaryFile. The
 * buffer and result are reused across calls, so each lookup overwrites the previous data.
 */
package com.dj.cihuai.dictionary;

import java.util.Hashtable;
import java.util.Map;

public final class WordDictionary
{
	private int searchDepth = 3; // 查询的最大深度

	private byte[] buffer = new byte[20000]; // lookup得到的结果缓存区，20K
	// 词典ID -> 词典文件名索引表
	private Map words = new Hashtable();
	// 结果数据结构
	private DictResult result = new DictResult();
	// 用于在词典文件中查询词汇的对象实例
	private DictionaryFile reader = new DictionaryFile();

	public WordDictionary()
	{
		result.data = buffer;
	}

	// 将一个词典增加到词典ID -> 词典文件名索引表中
	public final int addWord(int dictID, String fileName)
	{
		// Registering the same ID again replaces the earlier file name.
		words.put(Integer.valueOf(dictID), fileName);
		return 1;
	}

	// 在词典文件中按照给定的词条查询其解释
	// 返回的结果中，length 为读取的数据长度或描述请求状况的代码
	public final DictResult lookup(int dictID, String entry)
	{
		String dictName = (String) words.get(Integer.valueOf(dictID));
		// Length is the byte count read, 0 when nothing is found, or -1 when the data exceeds
		// 20000 bytes.
		int len = reader.loadEntry(dictName, entry, buffer,
				buffer.length, searchDepth);
		result.length = len;
		return result;
	}
}
