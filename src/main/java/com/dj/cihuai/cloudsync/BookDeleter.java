/*
 * Sends one request that deletes a set of books, given as a single bookIds string, and reports the
 * outcome through DeleteCallback with the caller's tag. deleteBooks() keeps the callback, builds a
 * fresh HttpChannel and sends the UTF-8 body "bookIds=..." to the delete URL. cancel() stops that
 * channel if one exists and then clears it.
 */
package com.dj.cihuai.cloudsync;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

public class BookDeleter {
    private String     bookIds;
    private HttpChannel channel;
    private DeleteCallback listener;
    private String tag;

    public BookDeleter(String bookIds,String tag) {
        this.bookIds = bookIds;
        this.tag= tag;
    }

    public void cancel() {
        if(channel!=null){
            channel.cancel();
        }
        channel=null;
    }

    public void deleteBooks(DeleteCallback listener) {
        this.listener = listener;
        LOG.I("tryDelete","tryDelete mBookIds:"+bookIds);
        // With nothing to delete, no request is made and the callback gets code 0 at once.
        if (bookIds == null || bookIds.length()==0) {
            if (this.listener != null) {
                this.listener.onResult(0, bookIds,tag);
            }
            return;
        }
        //单个网络请求
        channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel httpChannel, int eventCode, Object message) {
                // Only event codes 0 and 5 are forwarded, passed through as errCode with bookIds
                // as the second argument; other events are ignored.
                switch (eventCode) {
                    case 0:
                        if (BookDeleter.this.listener != null) {
                            BookDeleter.this.listener.onResult(0, bookIds,tag);
                        }
                        break;
                    case 5:
                        if (BookDeleter.this.listener != null) {
                            BookDeleter.this.listener.onResult(5, bookIds,tag);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        try {
            channel.getUrlString(URL.appendURLParam(URL.URL_CLOUD_DELBOOK),("bookIds=" + bookIds).getBytes("UTF-8"));
        } catch (Exception e) {
            LOG.e(e);
        }
    }


    public interface DeleteCallback{
        void onResult(int errCode, String errMsg,String tag);
    }
}
