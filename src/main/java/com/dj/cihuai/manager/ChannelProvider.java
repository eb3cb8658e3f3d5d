/*
 * Builds a fresh list of two fixed shelf tabs on each call: the bookshelf at index 0 with no url,
 * and reading history at index 1, which points to its fragment page.
 */
package com.dj.cihuai.manager;

import com.torbedor.iReader.bookLibrary.model.Channel;

import java.util.ArrayList;

public class ChannelProvider {
    public static final int BOOKSHELF_INDEX = 0;
    public static final int HISTORY_INDEX = 1;
    public static final int RESERVED_INDEX = 2;
    public static ArrayList<Channel> getChannels() {
        ArrayList<Channel> channels = new ArrayList<>();
        Channel channel = new Channel();
        channel.name = "书架";
        channel.sortIndex = BOOKSHELF_INDEX;
        channels.add(channel);
        Channel channel1 = new Channel();
        channel1.name = "浏览历史";
        channel1.url = "page://main/ReadHistoryFragment";
        channel1.sortIndex = HISTORY_INDEX;
        channels.add(channel1);
        return channels;
    }
}
