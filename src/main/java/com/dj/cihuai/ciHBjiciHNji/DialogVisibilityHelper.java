package com.dj.cihuai.ciHBjiciHNji;

import android.content.Context;

import com.dj.cihuai.util2.ProcessNameUtil;

/**
 * The name of the process the code runs in.
 */
public class DialogVisibilityHelper {

    public static String getProcessName(Context context) {
        return ProcessNameUtil.getProcessName(context);
    }
}
