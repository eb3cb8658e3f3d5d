/*
 * Base class for block-based binary-to-text codecs. Subclasses supply encodeBlock, decodeBlock and
 * isInAlphabet, and they write output into the shared buffer at pos. encode and decode reset the
 * per-call state, feed the whole input once, then call again with length -1 to finish, and copy
 * the bytes out through readResults. All of this state lives in instance fields and is reset on
 * every call, so one instance serves one encode or decode at a time.
 */
package com.dj.cihuai.basen;

import com.dj.cihuai.util.StringUtils2;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.EncoderException;

public abstract class BaseNCodec
  implements org.apache.commons.codec.BinaryEncoder, org.apache.commons.codec.BinaryDecoder
{
  private static final int DEFAULT_BUFFER_SIZE = 8192;
  public static final int MIME_CHUNK_SIZE = 76;
  public static final int PEM_CHUNK_SIZE = 64;
  private static final int EXTRA_SPACE = 2;
  protected static final int MASK_8BITS = 255;
  protected static final byte PAD = 61;
  protected byte[] buffer;
  protected int pos;
  private int readPos;
  protected boolean eof;
  protected int workArea;
  protected final byte pad = 61;
  protected int modulus;
  private final int unitBytes;
  private final int encodedBlockSize;
  protected final int lineLength;
  private final int lineSeparatorSize;

  /**
   * A line length is kept only when both it and the separator size are positive, and it is rounded
   * down to a whole number of encoded blocks. For example, 75 with a block size of 4 becomes 72.
   */
  protected BaseNCodec(int unitBytes, int encodedBlockSize, int lineLength, int lineSeparatorSize)
  {
    this.unitBytes = unitBytes;
    this.encodedBlockSize = encodedBlockSize;
    this.lineLength = ((lineLength > 0) && (lineSeparatorSize > 0) ? lineLength / encodedBlockSize *

      encodedBlockSize : 0);
    this.lineSeparatorSize = lineSeparatorSize;
  }

  /**
   * Clears all per-call state. The buffer becomes null, so the next ensureBufferSize allocates a
   * new one.
   */
  private void reset()
  {
    this.buffer = null;
    this.pos = 0;
    this.readPos = 0;
    this.modulus = 0;
    this.workArea = 0;
    this.eof = false;
  }

  /**
   * With no buffer, this allocates the default size and restarts both indexes. Otherwise it
   * doubles the length and copies the old content, leaving pos and readPos valid.
   */
  private void resizeBuffer()
  {
    if (this.buffer == null) {
      this.buffer = new byte[getDefaultBufferSize()];
      this.pos = 0;
      this.readPos = 0;
    }
    else {
      byte[] b = new byte[this.buffer.length * 2];
      System.arraycopy(this.buffer, 0, b, 0, this.buffer.length);
      this.buffer = b;
    }
  }

  /**
   * Accepts only the tab, line feed, carriage return and space bytes.
   */
  protected static boolean isWhiteSpace(byte byteToCheck)
  {
    switch (byteToCheck)
    {
    case 9:
    case 10:
    case 13:
    case 32:
      return true;
    }
    return false;
  }

  protected abstract boolean isInAlphabet(byte paramByte);

  /**
   * Returns the bytes written but not yet read, or 0 when there is no buffer.
   */
  int available()
  {
    return this.buffer != null ? this.pos - this.readPos : 0;
  }

  /**
   * Copies at most bAvail bytes. Once everything has been read, the buffer is dropped, so
   * hasBuffer turns false. With no buffer it returns -1 after eof, otherwise 0.
   */
  int readResults(byte[] b, int bPos, int bAvail)
  {
    if (this.buffer != null) {
      int len = Math.min(available(), bAvail);
      System.arraycopy(this.buffer, this.readPos, b, bPos, len);
      this.readPos += len;
      if (this.readPos >= this.pos) {
        this.buffer = null;
      }
      return len;
    }
    return this.eof ? -1 : 0;
  }

  /**
   * When allowWSPad is set, the pad byte and whitespace also pass. An empty array returns true.
   */
  public boolean isInAlphabetArray(byte[] arrayOctet, boolean allowWSPad)
  {
    for (int i = 0; i < arrayOctet.length; i++) {
      if ((!isInAlphabet(arrayOctet[i])) && ((!allowWSPad) || (arrayOctet[i] != 61))) {
        if ((!allowWSPad) || (!isWhiteSpace(arrayOctet[i])))
          return false;
      }
    }
    return true;
  }

  protected int getDefaultBufferSize()
  {
    return 8192;
  }

  public boolean isStringInAlphabet(String basen)
  {
    return isInAlphabetArray(StringUtils2.toUtf8Bytes(basen), true);
  }

  public byte[] decodeString(String pArray)
  {
    return decode(StringUtils2.toUtf8Bytes(pArray));
  }

  /**
   * Grows the buffer when fewer than size bytes are free after pos.
   */
  protected void ensureBufferSize(int size)
  {
    if ((this.buffer == null) || (this.buffer.length < this.pos + size))
      resizeBuffer();
  }

  boolean hasBuffer()
  {
    return this.buffer != null;
  }

  /**
   * encode calls this once with the whole input and once with length -1 to flush any pending
   * partial unit.
   */
  abstract void encodeBlock(byte[] paramArrayOfByte, int paramInt1, int paramInt2);

  abstract void decodeBlock(byte[] paramArrayOfByte, int paramInt1, int paramInt2);

  @Override
  public byte[] decode(byte[] pArray)
  {
    reset();
    if ((pArray == null) || (pArray.length == 0)) {
      return pArray;
    }
    // If nothing was produced, the buffer stays null and an empty array is returned.
    decodeBlock(pArray, 0, pArray.length);
    decodeBlock(pArray, 0, -1);
    byte[] result = new byte[this.pos];
    readResults(result, 0, result.length);
    return result;
  }

  @Override
  public byte[] encode(byte[] pArray)
  {
    reset();
    // Null or empty input is returned as the same reference.
    if ((pArray == null) || (pArray.length == 0)) {
      return pArray;
    }
    encodeBlock(pArray, 0, pArray.length);
    encodeBlock(pArray, 0, -1);
    byte[] buf = new byte[this.pos - this.readPos];
    readResults(buf, 0, buf.length);
    return buf;
  }

  public String encodeToString(byte[] pArray)
  {
    return StringUtils2.toUtf8String(encode(pArray));
  }

  @Override
  public Object decode(Object pObject)
    throws DecoderException
  {
    if ((pObject instanceof byte[]))
      return decode((byte[])pObject);
    // Strings are converted to UTF-8 bytes before decoding.
    if ((pObject instanceof String)) {
      return decodeString((String)pObject);
    }
    throw new DecoderException("Parameter supplied to Base-N decode is not a byte[] or a String");
  }

  @Override
  public Object encode(Object pObject)
    throws EncoderException
  {
    if ((pObject instanceof byte[])) {
      return encode((byte[])pObject);
    }
    throw new EncoderException("Parameter supplied to Base-N encode is not a byte[]");
  }

  /**
   * Whole units are rounded up, then one separator is added per started line. For example, with 10
   * bytes, unitBytes 3, block 4, lineLength 76 and separator 2: (10+2)/3*4 = 16, and (16+75)/76*2
   * = 2, for a total of 18.
   */
  public long getEncodedLength(byte[] pArray)
  {
    long len = (long)(pArray.length + this.unitBytes - 1) / this.unitBytes * this.encodedBlockSize;
    if (this.lineLength > 0) {
      len += (len + this.lineLength - 1L) / this.lineLength * this.lineSeparatorSize;
    }
    return len;
  }

  /**
   * Returns false for null. Otherwise it returns true at the first pad or alphabet byte.
   */
  protected boolean containsAlphabetOrPad(byte[] arrayOctet)
  {
    if (arrayOctet == null) {
      return false;
    }
    for (byte element : arrayOctet) {
      if (61 == element) {
        return true;
      }
      if (isInAlphabet(element)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Gives the same result as encodeToString.
   */
  public String encodeToUtf8String(byte[] pArray)
  {
    return StringUtils2.toUtf8String(encode(pArray));
  }
}
