/*
 * Serves a remote video over a local HTTP connection while caching it on disk in 2 MB chunk files.
 * writeStream takes the remote address from the request's path query parameter. fetchContentLength
 * finds the total size from memory, a saved file or a header request, and writeWholeFile or
 * writeRange then copy the bytes chunk by chunk. For each chunk, openChunk returns either a
 * ChannelReader over a finished file or the ResumableDownloader still fetching it, and queues
 * later chunks through prefetchChunks. Downloads are kept in the shared DownloadManager under the
 * chunk path, and find and add are guarded by a lock on the class object.
 */
package com.torbedor.video;

import android.net.Uri;
import android.text.TextUtils;

import com.dj.cihuai.FileReadableChecker.ChapListCallback;
import com.dj.cihuai.FileReadableChecker.FileNameHelper;
import com.dj.cihuai.FileReadableChecker.FileUtils;
import com.dj.cihuai.FileReadableChecker.Logger;
import com.dj.cihuai.FileReadableChecker.RangeDownloadable;
import com.dj.cihuai.task.DownloadManager;
import com.dj.cihuai.task.DownloadTask;
import com.dj.cihuai.download.ResumableDownloader;
import com.dj.cihuai.http.NetChannel;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.INetWork;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.net.httpserver.HttpConnection;
import com.torbedor.net.httpserver.IHttpStream;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

public class CachedVideoStream implements IHttpStream {
    // 每个CHUNK 为2m
    private static final int CHUNK_SIZE = 2*1024*1024;
    /**
     * This is the longest time fetchContentLength waits for the header callback before it gives up
     * with an IOException.
     */
    private static final int WAIT_TIMEOUT_MS = 20*1000;

    private INetWork netWork;
    /**
     * Holds the total byte length for each remote URL, as filled in by the header listener; a zero
     * or missing entry after the wait means the size is unknown.
     */
    private Map<String, Integer> contentLengths;

    // 预加载的块数
    private static int prefetchCount = 0;

    public CachedVideoStream(INetWork netWork) {
        this.netWork = netWork;
        contentLengths = new HashMap<>();
    }
    // 预加载后续的视频块
    private void prefetchChunks(String urlString, int pos, int len) throws IOException {
        // The chunk i steps ahead starts at pos + i*CHUNK_SIZE. With pos 0, prefetchCount 2 and
        // len 5,000,000 the loop checks 2,097,152 and 4,194,304. With len 3,000,000 the second
        // offset is past the end, so the loop stops.
        for (int i = 1; i < prefetchCount + 1; ++i) {
            Logger.log("LOG","cache next chip");
            int nextPos = pos + CHUNK_SIZE*i;
            if(nextPos >= len) {
                break;
            }
            String path = chunkPath(urlString, nextPos);
            if (FileUtils.isReadable(path)) {
                continue;
            }

            synchronized (CachedVideoStream.class) {
                // 加锁。 防止其他线程在 find 和 add 之间task。添加到队列中
                DownloadTask task = DownloadManager.getInstance().find(path);
                // Unlike openChunk, a finished task found here is kept as it is, so no new
                // download is started for it.
                if (task == null) {
                    // 如果线程没执行，也没在下载，就开一个线程做下载
                    task = startChunkDownload(urlString, path, nextPos);
                    DownloadManager.getInstance().add(task);
                }
            }
        }
    }

    private String chunkPath(String urlString, int pos) throws IOException {
        // 取缓存文件
        File cachePath = ChapListCallback.getDir();
        // Without a cache directory no chunk can be stored, so every caller fails with an
        // IOException.
        if (cachePath == null) {
            throw new IOException();
        }
        int index = chunkIndex(pos);
        // Any offset inside the same 2 MB block maps to the same file; for example, offsets
        // 4,194,304 to 6,291,455 all get the suffix _2.
        String cacheName = FileNameHelper.getFileName(urlString) + "_" + index;
        // 根据缓存文件和 index，取真正存取的文件
        return new File(cachePath, cacheName).getAbsolutePath();
    }
    // 写内容 ，   file_0 , fil_1, file_2
    private boolean writeContent(String urlString, String path, OutputStream out, int pos, int len) throws IOException {
        // A pos of -1 marks a request without a range, which gets a plain OK response with the
        // whole body; any other value gets a partial response from pos to the end.
        boolean full = pos == -1;
        if (full) {
            pos = 0;
        }

        int contentLength = fetchContentLength(urlString);
        if (full) {
            writeWholeFile(urlString, out, contentLength);
        } else {
            writeRange(urlString, out, contentLength, pos);
        }
        return true;
    }
    // 整个文件全读
    private void writeWholeFile(String urlString, OutputStream out, final int contentLength) throws IOException {
        HttpConnection.sendOkResponse(out,
                contentLength,
                "video/mpeg4");
        // readed is the absolute offset in the video, and readed % CHUNK_SIZE is the offset inside
        // the current chunk that is passed to read.
        int readed = 0;
        byte[] buf = new byte[32768];
        int lastIndex = -1;
        int readLen = 0;
        RangeDownloadable channel = null;
        while(readed < contentLength) {
            try {
                int index = chunkIndex(readed);
                if (lastIndex != index || readLen == -1) {
                    //  换到新的 chunk，或上次读到 -1 时，重新打开 channel
                    channel = openChunk(urlString, readed, contentLength);
                    lastIndex = index;
                }

                int len = CHUNK_SIZE - (readed % CHUNK_SIZE); // 下次读多大，每次最多按 buf 大小读，不超过每个 chunk 大小
                // At readed 2,080,000 only 17,152 bytes remain in chunk 0, so this read stops at
                // the chunk boundary instead of taking a full 32,768 bytes.
                if (len > buf.length) {
                    len = buf.length;
                }

                if (channel != null) {
                    readLen = channel.read(buf, readed % CHUNK_SIZE, len);
                    // Only positive counts are written and added, so a read of 0 or -1 leaves
                    // readed unchanged; the next pass retries, and after -1 it reopens the chunk
                    // first.
                    if (readLen > 0) {
                        out.write(buf, 0, readLen);
                        readed += readLen;
                    }
                }
            } catch (Exception e) {
                // Any failure ends the body early; out is still closed below, so the client
                // receives a short response.
                if (channel != null) {
                    channel.close();
                }
                break;
            }
        }
        out.close();
    }
    // 根据请求的 range 来读
    private void writeRange(String urlString, OutputStream out, final int contentLength, int pos) throws IOException {

        int readed = pos;
        int lastIndex = -1;
        int readLen = 0;
        RangeDownloadable channel = null;
        byte[] buf = new byte[32768];

        // The headers describe the bytes from pos to contentLength-1; for example, pos 5,000,000
        // of 8,000,000 gives a 3,000,000-byte body ending at 7,999,999.
        HttpConnection.sendOkResponse(out,
                contentLength - pos,
                "video/mpeg4",
                pos,
                contentLength - 1,
                contentLength);

        while(readed < contentLength) {
            try {
                int index = chunkIndex(readed);
                if (lastIndex != index || readLen == -1) {
                    channel = openChunk(urlString, readed, contentLength);
                    lastIndex = index;
                }

                int len = CHUNK_SIZE - (readed % CHUNK_SIZE);
                if (len > buf.length) {
                    len = buf.length;
                }

                if (channel != null) {
                    readLen = channel.read(buf, readed % CHUNK_SIZE, len);
                    out.write(buf, 0, readLen);
                    readed += readLen;
                }
            } catch (Exception e) {
                if (channel != null) {
                    channel.close();
                }
                break;
            }
        }
        out.close();
    }

    private int chunkIndex(int pos) {
        return pos / CHUNK_SIZE;
    }

    // 下载一个视频块
    private DownloadTask startChunkDownload(String urlString, String path, int pos) {
        // 块编号，从0开始
        int index = chunkIndex(pos);
        // 取开始下载位置
        pos = index * CHUNK_SIZE;

        ResumableDownloader dl = new ResumableDownloader(netWork);
        // 配置当前下载器的地址和保存路径
        dl.configure(urlString, path, true);
        // 设置下载范围。
        dl.setRange(pos,  pos + CHUNK_SIZE - 1);
        // 开始下载
        dl.start();

        // The task is keyed by the chunk path, which is the key that find looks up.
        return new DownloadTask(path, dl);
    }

    private RangeDownloadable openChunk(String urlString, int pos, int len) throws IOException {
        // chunk 的文件名 url_0
        String path = chunkPath(urlString, pos);

        // A readable file is read from disk; otherwise reads go to the downloader, which is
        // returned as the RangeDownloadable.
        if (FileUtils.isReadable(path)) {
            // 当前文件存在，准备下一个要读的文件
            prefetchChunks(urlString, pos, len);
            // 读当前文件
            return new ChannelReader(path);
        }

        DownloadTask task;
        synchronized (CachedVideoStream.class) {
            // 加锁。 防止其他线程在 find 和 add 之间 。添加到队列中
            task = DownloadManager.getInstance().find(path);
            // A finished task whose file is still not readable is replaced by a fresh download of
            // the same chunk.
            if (task == null || task.getDownloader().isFinished()) {
                task = startChunkDownload(urlString, path, pos);
                DownloadManager.getInstance().add(task);
            }
        }

        // Prefetching runs on both branches, so later chunks are queued whether the current chunk
        // came from disk or from the network.
        prefetchChunks(urlString, pos, len);

        return (ResumableDownloader) task.getDownloader();
    }

    private int fetchContentLength(String urlString) throws IOException {
        // 判断内存中是否有
        if (contentLengths.containsKey(urlString)) {
            // Values fetched over the network stay cached here for the life of this instance.
            return contentLengths.get(urlString);
        }
        // 加载本地文件中的值
        int len = loadContentLength(urlString);
        if (len > 0) {
            return len;
        }
        // 等待锁
        final Object lock = new Object();

        AbsHttpChannel channel = new NetChannel(netWork);
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel ac, int event, Object obj) {
                // 10: 收到响应头
                if (event == 10) {
                    Map<String, String> headers = (HashMap<String, String>) obj;
                    synchronized (lock) {
                        // A redirect response returns before notifyAll, so the waiting thread
                        // stays blocked until a later event notifies it or the timeout runs out.
                        if (ac.isLocaltionStatus()) {
                            // 当前状态为重定向状态，不处理
                            return;
                        }
                        // 获取请求头
                        String contentType = headers.get("content-type");
                        String contentLengthValue = headers.get("content-length");
                        // 如果 contentLengthValue 、 contentType 都不为空 ,并且 contentType 包含 video
                        if (!TextUtils.isEmpty(contentLengthValue) && !TextUtils.isEmpty(contentType) && contentType.contains("video")) {
                            try {
                                int contentLength = Integer.parseInt(contentLengthValue);
                                contentLengths.put(urlString , contentLength);
                                // 写入本地
                                saveContentLength(urlString,contentLength);
                            } catch (Exception e) {
                            }
                        }
                        // 唤醒所有等待线程
                        lock.notifyAll();
                    }
                }
            }
        });

        channel.getUrlHead(urlString);

        synchronized (lock) {
            // lock等待 20 * 1000) 20秒钟
            // 在CachedVideoStream中调用 lock.wait 这个方法后, CachedVideoStream会把锁交出去, 在外面 lock.notifyAll, 唤醒里面所有等待线程
            try {
                lock.wait(WAIT_TIMEOUT_MS);
            } catch (InterruptedException e) {
            }
        }

        // This point is reached after a notify, a timeout or an interrupt, and an interrupt is
        // swallowed. Any of these without a stored non-zero length ends in an IOException.
        if (!contentLengths.containsKey(urlString) || contentLengths.get(urlString) == 0) {
            throw new IOException();
        }
        return contentLengths.get(urlString);
    }

    // 写入本地文件
    public void saveContentLength(String url,int contentLength){
        BufferedWriter writer = null;
        try {
            // 取 url 对应的文件
            File file = ChapListCallback.getFile(url);
            writer = new BufferedWriter(new FileWriter(file));
            writer.write(String.valueOf(contentLength));
        } catch (Exception e) {
        }finally {
            if(writer != null){
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setPrefetchCount(int count){
        prefetchCount = count;
    }

    // 由对应的 url 取缓存文件，读取内容长度
    public int loadContentLength(String url){
        File file = ChapListCallback.getFile(url);
        if(file != null && file.exists()){
            int contentLength = 0;
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(file));
                // Only the first line is parsed. A missing file, a read error or text that is not
                // a number yields 0, which fetchContentLength treats as unknown.
                contentLength = Integer.parseInt(reader.readLine());
            } catch (Exception e) {
            }finally {
                if(reader != null){
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return  contentLength;
        }
        return 0 ;
    }

    @Override
    public boolean isOpen() {
        // Both checks are constant: the stream always reports itself as open and as able to serve
        // ranges.
        return true;
    }

    @Override
    public boolean acceptRange() {
        return true;
    }

    @Override
    public boolean writeStream(OutputStream out, String url, int pos, int len) throws IOException {

        Uri uri = Uri.parse(url);
        // The remote video address travels in the local request's path query parameter; without it
        // the client gets a 404 response.
        String urlString = uri.getQueryParameter("path");
        if (urlString == null || urlString.equals("")) {
            HttpConnection.send404Response(out, url);
            return false;
        }

        // chunkPath throws an IOException here when there is no cache directory, before any
        // response is sent.
        String path = chunkPath(urlString, pos);
        return writeContent(urlString, path, out, pos, len);
    }

    /**
     * Reads a finished chunk file directly, with offsets measured from the start of that chunk.
     */
    class ChannelReader implements RangeDownloadable {
        private FileChannel channel;
        public ChannelReader(String path) {
            RandomAccessFile file = null;
            try {
                // If opening fails, the channel stays null and every read throws an IOException,
                // which the copy loops turn into an early end of the response.
                file = new RandomAccessFile(path, "rw");
                channel = file.getChannel();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void close() {
            try {
                if (channel != null ) {
                    channel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    /**
     * FileChannel是线程安全的
     * FileChannel.position(long)//设置FileChannel的文件读写位置
     * FileChannel.read(ByteBuffer)//读取FileChannel中的数据到ByteBuffer
     * FileChannel.write(ByteBuffer)//把ByteBuffer中的数据写入到FileChannle
     *
     **/
        @Override
        public int read(byte[] buf, int pos, int len) throws IOException {
            // The read fills buf from index 0 and can take up to buf.length bytes; len does not
            // limit it, and -1 comes back at the end of the file.
            if (channel == null) {
                throw new IOException();
            }
            // 设置文件指针到 chunk 内的 pos 处
            channel.position(pos);
            // 返回一个新的 ByteBuffer ，对应后备字节数组
            ByteBuffer buffer = ByteBuffer.wrap(buf);
            // 读取Channel中的数据到 buf
            return channel.read(buffer);
        }
    }
}
