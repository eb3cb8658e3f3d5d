package com.torbedor.iReader.read.ui;

import java.util.ArrayList;

/**
 * Wording of the notice that asks a guest reader to sign in when the free reading ends, from the
 * server config "touristText": after time minutes or nums chapters.
 */
public class ReadMenuDialog {

    /** Minutes of reading before the notice. */
    public static int time;
    /** Chapters read before the notice. */
    public static int nums;
    public static String title;
    public static String text;
    public static String subtext;
    /** Link texts offered under the notice. */
    public static ArrayList<String> links = new ArrayList<>();
}
