/*
 * Builds the URL-encoded query string for fetching chapter media, joining the chapter ids with
 * commas.
 */
package com.dj.cihuai.club;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.Map;

public class DownloadUrlBuilder {

    public static String buildQuery(int type, int bookId, int chapterId, int chapterFee) {
        ArrayList<Integer> chapterIds = new ArrayList<>();
        chapterIds.add(chapterId);
        return buildQueryWithIds(type, bookId, chapterIds, false, chapterFee);
    }

    public static String buildQueryWithIds(int type, int bookId, ArrayList<Integer> chapterIds, boolean isBatch, int chapterFee) {
        // For ids [3,4,5] this gives "3,4,5"; an empty list gives an empty string.
        StringBuilder chapters = new StringBuilder();
        for (int i = 0; i < chapterIds.size(); i++) {
            chapters.append(chapterIds.get(i));
            if (i < chapterIds.size() -1) {
                chapters.append(",");
            }
        }
        Map<String, String> params = new ArrayMap<>();
        // Batch requests send only the joined ids as programId, without the signature call.
        if (isBatch){
            params.put("programId", chapters.toString());
        } else {
            // Type 27 sends album, program and user fields, and type 26 sends book, chapter, user
            // and quality; any other type adds only the signature and programId.
            if (type ==27){
                params.put("albumId", String.valueOf(bookId));
                params.put("programId", chapters.toString());
                params.put("usrName", Account.getInstance().getUserName());
            } else if(type==26){
                params.put("bookId", String.valueOf(bookId));
                params.put("chapterId", chapters.toString());
                params.put("usrName", Account.getInstance().getUserName());
                params.put("quality", String.valueOf(chapterFee));
            }
            BaseAccountHandler.addSignatureHash(params);
            // Put after the signature call, so for type 26 and other types programId is not in the
            // map that call sees.
            params.put("programId", chapters.toString());
        }
        return Util.getUrledParamStr(params);
    }
}
