package com.torbedor.iReader.dict;

/**
 * Static facade that sends every dictionary call to one LocalDictionaryEngine, created when the
 * class loads and shared by all callers.
 */
public class DictWrapper {
    /**
     * Set only by this initializer, so every method below works on the same engine instance.
     */
    private static DictionaryService service = new LocalDictionaryEngine();

    public static void initDict(String dictPath, boolean newVersion) {
        service.initDict(dictPath, newVersion);
    }

    public static void translateWord(String word, TranslateWordListener listener) {
        service.translateWord(word, listener);
    }



    public static void pronounceWord(String word) {
        service.pronounceWord(word);
    }

    public static String generateBaikeSearchUrl(String word) {
        return service.generateBaikeSearchUrl(word);
    }

    public static String generateIcibaSearchUrl(String word) {
        return service.generateIcibaSearchUrl(word);
    }
}
