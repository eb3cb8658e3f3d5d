/*
 * Carries a size back to the caller; the constructor always starts it at zero.
 */
package com.dj.cihuai.dictionary;

public final class SearchResult
{
  int size;

  public SearchResult(DictionaryFile paramDictionaryFile, int paramInt)
  {
    this.size = 0;
  }
}
