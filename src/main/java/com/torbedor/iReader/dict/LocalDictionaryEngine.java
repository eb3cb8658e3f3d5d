/*
 * initDict registers the file and sets the ready and newVersion flags. translateWord looks the
 * word up through the synchronized lookup, decodes the bytes and reports either an error or a
 * single-reading entry to the listener. initDict and lookup share the dictionary and those flags
 * under the instance lock. pronounceWord creates the TextToSpeech engine lazily and, on its first
 * call, speaks from the engine's init callback.
 */
package com.torbedor.iReader.dict;

import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import com.dj.cihuai.dictionary.DictResult;
import com.dj.cihuai.dictionary.WordDictionary;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.FILE;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The dictionary that ships as a file: entries are looked up with WordDictionary and their text
 * (one meaning per line) becomes a DictParaphrasisInfo. Without a dictionary file every lookup
 * fails. Pronunciation goes through the system text-to-speech.
 */
public class LocalDictionaryEngine implements DictionaryService {

    /**
     * The single id that initDict registers the file under and that lookup reads from.
     */
    private static final int DICT_ID = 0;

    private final WordDictionary dictionary = new WordDictionary();
    private boolean ready;
    private boolean newVersion;
    private TextToSpeech tts;
    private boolean ttsReady;

    @Override
    public synchronized void initDict(String dictPath, boolean newVersion) {
        // A missing or empty path turns lookups off, even if an earlier call succeeded.
        if (TextUtils.isEmpty(dictPath) || !FILE.isExist(dictPath)) {
            ready = false;
            return;
        }
        dictionary.addWord(DICT_ID, dictPath);
        this.newVersion = newVersion;
        ready = true;
    }

    @Override
    public void translateWord(String word, TranslateWordListener listener) {
        // Without a listener nothing is looked up.
        if (listener == null) {
            return;
        }
        String text = lookup(word);
        if (text == null) {
            listener.TranslateError();
            return;
        }
        listener.TranslateOk(parse(word, text));
    }

    private synchronized String lookup(String word) {
        if (!ready || TextUtils.isEmpty(word)) {
            return null;
        }
        // The word is trimmed first, so " hello " finds the same entry as "hello".
        DictResult result = dictionary.lookup(DICT_ID, word.trim());
        if (result == null || result.length <= 0 || result.data == null) {
            return null;
        }
        // Never decodes past the array: a reported length of 10 with a 6-byte array decodes 6
        // bytes.
        int length = Math.min(result.length, result.data.length);
        // New-format files are decoded as UTF-8, all others as GBK.
        Charset charset = newVersion ? Charset.forName("UTF-8") : Charset.forName("GBK");
        return new String(result.data, 0, length, charset);
    }

    /**
     * One meaning per non-empty line of the entry.
     */
    private DictParaphrasisInfo parse(String word, String text) {
        List<String> means = new ArrayList<>();
        // For example, "a\n\n  b " yields the meanings ["a", "b"]; a trailing \r before each \n is
        // also removed by trim.
        for (String line : text.split("\n")) {
            String mean = line.trim();
            if (!mean.isEmpty()) {
                means.add(mean);
            }
        }
        DictParaphrasisInfo.CCSpell spell = new DictParaphrasisInfo.CCSpell();
        spell.mMeans = means.toArray(new String[0]);
        // Holds one empty string per meaning, so it lines up index for index with mMeans.
        spell.mWords = new String[spell.mMeans.length];
        for (int i = 0; i < spell.mWords.length; i++) {
            spell.mWords[i] = "";
        }
        DictParaphrasisInfo.CCMeanInfo meanInfo = new DictParaphrasisInfo.CCMeanInfo();
        meanInfo.mSpells = new DictParaphrasisInfo.CCSpell[]{spell};
        DictParaphrasisInfo info = new DictParaphrasisInfo();
        info.mWord = word;
        // Only mCCInfo is filled; mCCInfos, mYbsInfos and mBxInfo stay null.
        info.mCCInfo = meanInfo;
        return info;
    }

    @Override
    public void pronounceWord(final String word) {
        if (TextUtils.isEmpty(word)) {
            return;
        }
        // The first call creates the engine, and that word is spoken only if initialization
        // succeeds. Calls made while the engine is still starting, or after it failed, say
        // nothing.
        if (tts == null) {
            tts = new TextToSpeech(APP.getAppContext(), status -> {
                ttsReady = status == TextToSpeech.SUCCESS;
                if (ttsReady) {
                    speak(word);
                }
            });
        } else if (ttsReady) {
            speak(word);
        }
    }

    private void speak(String word) {
        // Only the first code point picks the language: U+4E00 or above (e.g. 中) picks Chinese,
        // and Latin letters pick English.
        boolean chinese = word.codePointAt(0) >= 0x4E00;
        tts.setLanguage(chinese ? Locale.CHINESE : Locale.ENGLISH);
        // QUEUE_FLUSH cuts off anything still being spoken; the utterance id comes from the word's
        // hash.
        tts.speak(word, TextToSpeech.QUEUE_FLUSH, null, "dict_" + word.hashCode());
    }

    @Override
    public String generateBaikeSearchUrl(String word) {
        // The word is percent-encoded with Uri.encode, and null becomes an empty path.
        return "https://baike.baidu.com/item/" + Uri.encode(word == null ? "" : word);
    }

    @Override
    public String generateIcibaSearchUrl(String word) {
        return "https://www.iciba.com/word?w=" + Uri.encode(word == null ? "" : word);
    }
}
