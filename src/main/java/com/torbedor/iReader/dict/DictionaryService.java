package com.torbedor.iReader.dict;

/**
 * A dictionary the reader's selection menu looks words up in.
 */
public interface DictionaryService {

    /**
     * @param dictPath   the dictionary file
     * @param newVersion true for a dictionary of the new format
     */
    void initDict(String dictPath, boolean newVersion);

    void translateWord(String word, TranslateWordListener listener);

    void pronounceWord(String word);

    String generateBaikeSearchUrl(String word);

    String generateIcibaSearchUrl(String word);
}
