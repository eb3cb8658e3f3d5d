package com.torbedor.monitor;

/**
 * The numbered log files of the monitor directory: how many, and the newest and oldest of them
 * (index -1 and path null when there is none).
 */
public class LogFileInfo {

    public int fileCount;
    public int newestIndex = -1;
    public String newestPath;
    public int oldestIndex = -1;
    public String oldestPath;
}
