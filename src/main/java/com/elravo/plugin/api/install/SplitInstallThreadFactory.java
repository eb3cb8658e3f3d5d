/*
 * Supplies threads for split installation, each wrapped as a NamedThread with the same name,
 * split_install_thread.
 */
package com.elravo.plugin.api.install;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.dj.cihuai.executor.NamedThread;

import java.util.concurrent.ThreadFactory;

final class SplitInstallThreadFactory implements ThreadFactory {

    @SuppressLint("NewThreadDirectly")
    @Override
    public Thread newThread(@NonNull Runnable r) {
        Thread thread = new NamedThread(r, "split_install_thread");
        return thread;
    }

}
