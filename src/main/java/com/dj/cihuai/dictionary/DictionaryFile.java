/*
 * Finds a word's data in a binary dictionary file through a multi-level index keyed by successive
 * characters of the word. loadEntry reads the first-level node count at offset 4. searchIndex then
 * descends deep levels; at each level it takes the first node whose key is at least the character
 * at that depth, and the last level gives a block offset and entry count. findWordInBlock scans
 * that sorted block for an exact match, and its data is then read into the caller's buffer. I/O
 * errors are printed and turned into integer codes, and SearchResult carries sizes back to the
 * caller.
 */
package com.dj.cihuai.dictionary;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 辅助类文件,用于根据索引文件来查找数据
 * 
 * */
public final class DictionaryFile
{

	// 词条索引最大长度
	private static int maxWordLength = 260;
	// 错误表示
	private static int ioError = -1;
	private static int lookupError = -1;
	private static int emptyResult = -3;
	private static int stopResult = -2;

	// Object 实例
	private DictionaryOwner owner = new DictionaryOwner(this);

	/**
	 * Combines four bytes in little-endian order. For example, 10 02 00 00 (hex) gives 0x10 +
	 * (0x02 << 8) = 528. An IOException yields -1, which cannot be told apart from a stored -1.
	 */
	private static int readInt(RandomAccessFile raf)
	{
		try
		{
			byte[] buffer = new byte[4];

			raf.read(buffer);
			// 按小端序组合为整数
			int ret = 0;
			int i = 0;
			for (i = 0; i < 4; i++)
			{
				ret = ret + ((buffer[i] & 0xFF) << (i << 3));
			}
			return ret;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return ioError;
	}

	/**
	 * Each entry is a zero-terminated string of two-byte characters, then a data size and a data
	 * offset. On a match it stores the size in sret and returns the offset. Because entries are
	 * sorted ascending, passing sfind stops the scan.
	 */
	private int findWordInBlock(RandomAccessFile raf, String sfind,
			int count, SearchResult sret)
	{
		int si = 0;

		// sbuf为工作缓冲区
		StringBuffer sbuf = null;

		for (si = 0; si < count; si++)
		{
			try
			{
				// 重置缓冲区
				sbuf = new StringBuffer();

				// 读取当前ID下的字符串
				char externChar = 97;

				while (externChar != 0)
				{
					externChar = (char) (raf.readByte());
					// Only the first byte of each character is kept; the second is skipped.
					raf.readByte();
					if (externChar != 0)
					{
						sbuf.append(externChar);
					}
				}
				String sstr = sbuf.toString();

				// 读取词条数据大小
				int iblock = readInt(raf);
				// 读取词典偏移
				int offset = readInt(raf);

				// 比较字符串是否相等
				if (sfind.equals(sstr))
				{
					sret.size = iblock;
					return offset;
				}
				// 该字符串已经越过
				else if ((sstr.compareTo(sfind)) > 0)
				{
					return stopResult;
				}
			}
			catch (Exception e)
			{
				// A read error ends the scan and returns stopResult.
				e.printStackTrace();
				break;
			}
		}
		return stopResult;
	}

	/**
	 * 字节读取数据
	 */
	private static int readBytes(RandomAccessFile raf, byte[] buffer,
			int count)
	{

		try
		{
			return raf.read(buffer, 0, count);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return ioError;
	}

	private static long seekTo(RandomAccessFile raf, int pointer)
	{
		try
		{
			raf.seek(pointer);
			return 1;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Each node is 12 bytes: key, child count and offset. Returns -1 when every key is below the
	 * target character, and emptyResult for an empty level.
	 */
	private int searchIndex(RandomAccessFile raf, char[] cfind, int count,
			int deep, int cnt, SearchResult sret)
	{

		int iresult = -1;
		if (count <= 0)
		{
			return emptyResult;
		}

		IndexNode[] in = new IndexNode[count];
		
		char cc = 0;
		// Past the end of the word, cc stays 0, so the first node is taken.
		if (cfind.length > cnt)
		{
			cc = cfind[cnt];
		}

		for (int i = 0; i < count; i++)
		{
			in[i] = new IndexNode(this);
			in[i].key = readInt(raf);
			in[i].count = readInt(raf);
			in[i].offset = readInt(raf);

			// For example, with cc 100 and keys 98 and 100, the first node is skipped and the
			// second is chosen.
			if (cc > in[i].key)
			{
				continue;
			}
			else
			{
				// 到达最后一层
				if (deep == 1)
				{
					iresult = in[i].offset;
					sret.size = in[i].count;
				}
				else
				{
					// Moves to the child level, whose node count is this node's count.
					seekTo(raf, in[i].offset);
					iresult = searchIndex(raf, cfind, in[i].count,
							deep - 1, cnt + 1, sret);
				}
				return iresult;
			}
		}
		return iresult;

	}

	public final int loadEntry(String mem, String sfind, byte[] sout,
			int outsize, int deep)
	{

		try
		{
			SearchResult ret = new SearchResult(this, 0);
			// 查询词为空结束
			if (sfind == null)
			{
				return 0;
			}

			File f = new File(mem);
			if (!f.exists())
			{
				return 0;
			}
			RandomAccessFile raf = new RandomAccessFile(mem, "r");

			// 跳过文件头，读取第一层索引项数
			seekTo(raf, 4);
			int indexBlockSize = readInt(raf);
			int offset = searchIndex(raf,sfind.toCharArray(),indexBlockSize,deep,0,ret);
			
			String test = "wordOffset:"+offset;
			
			// A negative offset means no index node matched.
			if (offset < 0)
			{
				raf.close();
				return 0;
			}
			
			// 偏移到索引区间
			int wordOffset = offset;

			seekTo(raf, wordOffset);

			SearchResult sres = new SearchResult(this, 0);
			int wordSize = 0;
			int findResult = findWordInBlock(raf, sfind, ret.size, sres);
			wordSize = sres.size;
			wordOffset = findResult;
			// sres.size is set only on an exact match, so 0 means the word is not present.
			if (wordSize <= 0)
			{
				// 没有查到结果
				raf.close();
				return 0;
			}

			// 字典块太大（不能放在内存中）或没有输出缓冲区时返回错误
			if (wordSize <= 20000 && sout != null)
			{
				seekTo(raf, wordOffset);
				readBytes(raf, sout, wordSize);
				// 关闭 IO
				raf.close();
				return wordSize;
			}

			raf.close();
			return lookupError;
		}
		catch (Exception e)
		{
			// Any exception, including a missing dictionary name, returns 0.
			e.printStackTrace();
		}
		return 0;
	}
}
