package com.torbedor.iReader.Plug;

import android.content.Context;

/**
 * What the app gives a plug-in to run in: its context.
 */
public interface IPlatform {

    Context getAPPContext();
}
