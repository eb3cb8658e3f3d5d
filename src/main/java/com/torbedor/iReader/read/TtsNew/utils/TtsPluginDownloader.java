/*
 * Downloads and installs the TTS plugin (file name "plugin_tts") and reports its state to a bound
 * TTSDownloadBean. The singleton loads plugin info once, from a bundled asset or a cached server
 * reply depending on the Android version, and fetchServerPlugin can replace it with fresh server
 * data. startPluginDownload registers that info with FileDownloadManager, and resumeDownload then
 * picks one path: reuse a local zip, restart a stale task, or start a new download.
 * refreshDownloadState and checkPluginStatus turn a task's status into install attempts and into
 * the status code and percent shown on the bean. The serverInfor, downloadBean and pluginChildren
 * fields are shared by all these calls.
 */
package com.torbedor.iReader.read.TtsNew.utils;

import android.os.Build;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Slide.SlideManager;
import com.torbedor.iReader.Slide.SlideRow;
import com.torbedor.iReader.Slide.SlideRowChildren;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.fileDownload.DownloadExtInfo;
import com.torbedor.iReader.fileDownload.FileDownload;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.plugin.AbsPlugin;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.plugin.PluginHelper;
import com.torbedor.iReader.read.TtsNew.TtsEntryUtils;
import com.torbedor.iReader.read.TtsNew.bean.TTSDownloadBean;
import com.torbedor.iReader.read.util.TTSilentSDownloadManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.File;

import org.json.JSONObject;

/**
 * 朗读插件下载管理器
 */
public class TtsPluginDownloader
{
    /**
     * Callback for fetchServerPlugin. It is invoked only after a reply with code 0 has been parsed
     * successfully.
     */
    public interface PluginInforCallback
    {
        public void onInforReady(FileDownloadInfor serverInfor);
    }


    private FileDownloadInfor serverInfor;                      // 来自服务器的插件配置信息
    private TTSDownloadBean downloadBean;                       // 页面绑定的下载数据bean
    /**
     * Plugin row from the slide config. It supplies the server version in checkPluginStatus and
     * the task data in refreshDownloadState; when it is null, those paths use version -1 or get no
     * local info.
     */
    private SlideRowChildren pluginChildren;
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * object.
     */
    private static volatile TtsPluginDownloader instance;

    /**
     * Picks the JSON source for the initial plugin info by Android version. Below M it reads
     * tts5.json; from M up to N it reads tts.json; from N on it prefers the reply cached by
     * fetchServerPlugin and falls back to tts.json.
     */
    private TtsPluginDownloader()
    {
        String json;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            json = Util.readStringFromAssets("tts5.json");
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            json = Util.readStringFromAssets("tts.json");
        else
        {
            // This key is written by fetchServerPlugin only after a successful reply, so the
            // cached content there always has code 0.
            json = SPHelperTemp.getInstance().getString("tts_plug_server_content", "");
            if (TextUtils.isEmpty(json))
            {
                json = Util.readStringFromAssets("tts.json");
            }
        }

        serverInfor = parseServerInfor(json);
    }


    /**
     * Returns null for empty input and for any parse failure. That includes a missing "body"
     * object (buildInforFromJson dereferences it) and an unparsable "version", so serverInfor can
     * be null after construction.
     */
    private FileDownloadInfor parseServerInfor(String json)
    {
        if (!TextUtils.isEmpty(json))
        {
            try
            {
                JSONObject object = new JSONObject(json);
                JSONObject body = object.optJSONObject("body");
                return buildInforFromJson(body);
            } catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Double-checked locking: the unsynchronized first check avoids taking the lock after the
     * instance exists, and the second check stops two threads from both constructing it.
     */
    public static TtsPluginDownloader getInstance()
    {
        if (instance == null)
        {
            synchronized (TtsPluginDownloader.class)
            {
                if (instance == null)
                    instance = new TtsPluginDownloader();
            }
        }
        return instance;
    }

    /**
     * TTSDownloadView 绑定的数据
     *
     * @param info
     * @return
     */
    public TTSDownloadBean prepareDownloadBean(FileDownloadInfor info)
    {
        // Accepts null info, or a file name contained in the text "plugin_tts" (for example
        // "plugin_tts" itself). The same bean is reused across calls, and refreshDownloadState
        // updates it before it is returned. Any other file name returns null and leaves the bean
        // untouched.
        if (info == null || "plugin_tts".contains(info.mFileName))
        {
            if (downloadBean == null)
                downloadBean = new TTSDownloadBean();
            //动态更改下载的进度条和显示的文字
            refreshDownloadState(info);

            return downloadBean;
        }
        return null;
    }
    /**
     * 根据下载信息对已存在的插件进行检测，符合要求的直接启动安装
     *
     * @param info 插件下载信息
     */
    private int checkPluginStatus(FileDownloadInfor info)
    {
        // Result codes: 0 = nothing installed or download reset, 5 = install started or pending, 6
        // = already installed, 7 = install attempt failed. The code is written to the bean by
        // refreshDownloadState.
        int status = 0;
        //获取插件节点的版本号
        double serverVersion = -1;
        try
        {
            if (pluginChildren != null && !TextUtils.isEmpty(pluginChildren.mVersion))
            {
                serverVersion = Double.parseDouble(pluginChildren.mVersion);
            }
        } catch (Exception exception)
        {
            LOG.e(exception);
        }
        // A task that fails the CRC check is reported as 0 without touching the plugin or the
        // files.
        if (info == null || !info.isCRC())
        {
            return status;
        }
        //判断插件是否有更新，没有更新判断是否已经安装
        AbsPlugin plugin = PluginFactory.createPlugin(info.mFileName);
        if (plugin == null)
        {
            return status;
        }
        //有更新并且不是仅下载，立即更新
        if (plugin.hasUpdate(serverVersion) && !info.isIsOnlyDownload())
        {
            // Marks the task as downloaded (status 4) before installing, so the task list already
            // shows it finished whatever tryInstall returns.
            markDownloading(info);
            if (PluginHelper.getInstance().tryInstall(plugin))
            {
                status = 5;
            } else
            {
                status = 7;
            }
            return status;
        }
        //是否安装 且不是仅下载
        else if (plugin.isInstall(0, false) && !info.isIsOnlyDownload())
        {
            // Only-download tasks skip both install branches and fall through to the file check
            // below.
            markDownloading(info);
            status = 6;
            return status;
        }
        //下载文件存在，代表插件在下载完之后没有安装成功，入口未就绪时直接启动安装
        if (FILE.isExist(FileDownloadConfig.getDownloadFullPath(info.mFileName)))
        {
            // Install from the downloaded zip only while the TTS entry is not ready. Either way
            // the result is 5, because the file is on disk.
            if (!TtsEntryUtils.isReady())
                PluginHelper.getInstance().installDownloaded(plugin, info);
            status = 5;
            return status;
        }
        //前面的判断都无法通过，直接下载
        info.mDownload_INFO.reset();
        // The download info was just reset. This refresh pushes the reset state and progress to
        // the bean; status 0 is returned here.
        refreshDownloadState(info);
        return status;
    }
    /**
     * 根据下载信息标记下载状态,并刷新任务列表
     */
    private void markDownloading(FileDownloadInfor fileDownloadInfor)
    {
        // The status check keeps an already-marked task from being re-added to the manager on
        // every refresh.
        if (fileDownloadInfor != null && fileDownloadInfor.mDownload_INFO.downloadStatus != 4)
        {
            fileDownloadInfor.mDownload_INFO.downloadStatus = 4;
            //重新设置状态后刷新任务列表状态
            FileDownloadManager.getInstance().add(fileDownloadInfor);
        }
    }


    /**
     * 解析服务器下发的插件信息，type为4时对应plugin_tts
     */
    private FileDownloadInfor buildInforFromJson(JSONObject serverInfor)
    {
        // Maps server type "4" to "plugin_tts"; any other type string is used as the file name
        // unchanged (for example "7" stays "7"). The int version passed to the constructor is
        // always 0; the real version comes from the "version" string.
        String type = null;
        int version = 0;
        String tmpType = serverInfor.optString("type");
        if (tmpType.equals("4"))
            type = "plugin_tts";
        else
            type = tmpType;
        String versionStr = serverInfor.optString("version");
        // downloadType defaults to "1" and travels in the extension info under the key
        // "downloadtype".
        String downloadType = serverInfor.optString("downloadType", "1");
        String downloadUrl = serverInfor.optString("downloadUrl", "");
        String showName = serverInfor.optString("showName", "");
        DownloadExtInfo downloadExtInfo = new DownloadExtInfo();
        downloadExtInfo.put("downloadtype", downloadType);
        String savePath = PluginUtil.getZipPath(type);
        // The plugin directory must exist before the zip path is handed to the downloader.
        FILE.createDir(PluginUtil.getPlugDir(type));            //确保插件目录存在避免网络库因为目录不存直接保存失败
        // Double.valueOf throws on a missing or non-numeric "version". Both callers catch this and
        // then drop the info.
        FileDownloadInfor deliverInfor = new FileDownloadInfor(17, savePath, version, downloadUrl,
                "", type, "", "", "", "", Double.valueOf(versionStr), showName, true, downloadExtInfo);
        //服务器下发的下载任务自动开启
        deliverInfor.mAutoDownload = true;
        return deliverInfor;
    }

    /**
     * 启动下载任务
     *
     * @param fileProperty
     */
    private void startDownloadTask(FileDownloadInfor fileProperty)
    {
        if (fileProperty != null)
            TTSilentSDownloadManager.getInstance().toLog("fileProperty:" + fileProperty);
        // The file path of the task that add returns, not of the argument, is used to start it. If
        // add returns null, no download starts.
        FileDownload fileDownload = FileDownloadManager.getInstance().add(fileProperty);
        if (fileDownload != null)
        {
            FileDownloadManager.getInstance().start(fileDownload.mFileProperty.getFilePath());
        }
    }

    /**
     * 添加下载任务并恢复下载
     */
    private void addAndStartDownload(FileDownloadInfor serverInfor)
    {
        // The only-download flag must be set before the task is registered, because resumeDownload
        // and checkPluginStatus read it from the registered property.
        applyOnlyDownloadFlag(serverInfor);

        FileDownload fileDownload = FileDownloadManager.getInstance().add(serverInfor);
        //插件资源下载。刷新界面
        if (fileDownload != null)
        {
            resumeDownload(fileDownload.mFileProperty);
        }
    }

    private void refreshDownloadState(FileDownloadInfor infor)
    {

        if (infor == null)
        {
            // With no info given, a local task is built only when the plugin is installed or its
            // zip is present. Otherwise nothing on the bean changes.
            FileDownloadInfor local = null;
            //旧版本插件包存在时迁移到新的下载路径
            if (!FILE.isExist(FileDownloadConfig.getDownloadFullPath("plugin_tts"))
                    && FILE.isExist(PluginUtil.getOldVersionZipPath("plugin_tts")))
            {
                FILE.rename(PluginUtil.getOldVersionZipPath("plugin_tts"),
                        FileDownloadConfig.getDownloadFullPath("plugin_tts"));
            }
            AbsPlugin plugin = PluginFactory.createPlugin("plugin_tts");
            if (plugin.isInstall(0, false) || FILE.isExist(FileDownloadConfig.getDownloadFullPath("plugin_tts")))
            {
                local = createInforFromRow(pluginChildren);
            }
            // Registering the rebuilt info with status 4 makes the manager treat the local zip as
            // a finished download.
            if (local != null)
            {
                local.mDownload_INFO.downloadStatus = 4;
                FileDownloadManager.getInstance().add(local, 4);
            }
            infor = local;
        }

        if (infor != null)
        {
            if (downloadBean != null)
            {
                // The fraction is turned into a rounded-up percent. For example, 0.123 becomes
                // 12.3 and is stored as "13".
                float progress = DOWNLOAD_INFO.createDownloadProgress(infor.mDownload_INFO.fileTotalSize, infor.mDownload_INFO.downloadSize);
                downloadBean.setProgress(String.valueOf((int) Math.ceil(progress * 100)));
            }

            // Only finished or status-5 tasks go through checkPluginStatus. Any other status is
            // copied to the bean as it is.
            int status = infor.mDownload_INFO.downloadStatus;
            if (status == 4 || status == 5)
            {
                status = checkPluginStatus(infor);
            }
            if (downloadBean != null)
                downloadBean.setStatus(status);
        }
    }

    /**
     * Returns the child of the slide plugin row named "plugin_tts", or null when there is no
     * plugin row or no such child. It reads the slide data and does not assign pluginChildren.
     */
    public SlideRowChildren findPluginRow(){
        SlideRow pluginRow = SlideManager.getInstance().getPluginRow();
        if (pluginRow == null) return null;
        for (SlideRowChildren row : pluginRow.mArrayList)
        {
            if (row.mName.equals("plugin_tts"))
            {
                return row;
            }
        }
        return null;
    }
    /**
     * 根据TTS入口状态设置是否仅下载
     *
     * @param downloadInfor
     */
    private void applyOnlyDownloadFlag(FileDownloadInfor downloadInfor)
    {
        if (downloadInfor == null)
            return;

        // When the TTS entry is already ready, the task is flagged as only-download, so
        // checkPluginStatus will not try to install or update it.
        downloadInfor.setIsOnlyDownload(TtsEntryUtils.isReady());
    }

    public FileDownloadInfor getServerInfor()
    {
        return serverInfor;
    }

    /**
     * 根据插件节点创建下载信息
     */
    private FileDownloadInfor createInforFromRow(SlideRowChildren row)
    {
        // A null row or a non-numeric version throws here, and the method returns null.
        // refreshDownloadState then keeps infor as null.
        try
        {
            double version = Double.parseDouble(row.mVersion);
            LOG.D("ttttt", "version:" + version);
            LOG.D("ttttt", row.mURL);
            FileDownloadInfor plugInforFromRow = new FileDownloadInfor(17, FileDownloadConfig.getDownloadFullPath(row.mName), 0,
                    row.mURL, row.mIconURL, row.mName, "", row.mApplyVersion, row.mCRC, "", version, row.mShowName, true, null);
            // The CRC is set again on the field after being passed to the constructor, so later
            // isCRC checks read the row's value.
            plugInforFromRow.mCRC = row.mCRC;
            applyOnlyDownloadFlag(plugInforFromRow);
            return plugInforFromRow;
        } catch (Exception e)
        {
            LOG.e(e);
        }
        return null;
    }

    /**
     * 请求服务器获取朗读插件信息
     *
     * @param callback
     */
    public void fetchServerPlugin(PluginInforCallback callback)
    {
        //限定版本号，其他的不支持
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M)
            return;
        // Together with the check above, this returns before any request on every version below N.
        // startPluginDownload then does nothing when serverInfor is null on those versions.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.N)
            return;
        // Always asks for plugin id 4 with version 0 and refresh 1, so the server answers with its
        // current plugin rather than a difference from a local version.
        StringBuilder url = new StringBuilder(URL.URL_CLIENT_PLUGIN);
        url.append("?plugin_id=").append("4");
        url.append("&plugin_version=").append(0);
        url.append("&refresh=").append(1);
        url.append("&package=").append(APP.getPackageName());
        HttpChannel hc = new HttpChannel();
        hc.setOnHttpEventListener(new OnHttpEventListener()
        {
            @Override
            public void onHttpEvent(AbsHttpChannel ch, int what, Object msg)
            {
                switch (what)
                {
                    // Event 0 only shows a failure toast, and only when a callback was given.
                    // serverInfor keeps its previous value.
                    case 0:
                        if (callback != null)
                        {
                            PluginRely.showToast("朗读插件下载失败，请稍后重试");
                        }
                        break;
                    case 5:
                        if (msg instanceof String)
                        {
                            try
                            {
                                String serverData = (String) msg;
                                TTSilentSDownloadManager.getInstance().toLog("result:" + serverData);
                                JSONObject result = new JSONObject(serverData);
                                // A reply without "code" reads as -1, and it is ignored just like
                                // any non-zero code.
                                int code = result.optInt("code", -1);
                                if (code == 0)
                                {
                                    JSONObject serverInfor = result.optJSONObject("body");
                                    TtsPluginDownloader.this.serverInfor = buildInforFromJson(serverInfor);
                                    // Order matters: the info is built first, so a parse error
                                    // skips the version store, the callback and the cache write.
                                    // An exception thrown by the callback also skips caching the
                                    // raw reply.
                                    SPHelperTemp.getInstance().seFloat("tts_plug_server_version", (float) TtsPluginDownloader.this.serverInfor.mVersion);
                                    if (callback != null)
                                        callback.onInforReady(TtsPluginDownloader.this.serverInfor);
                                    // This stores the whole reply, which the constructor reads
                                    // back and parses for its "body".
                                    SPHelperTemp.getInstance().setString("tts_plug_server_content", serverData);
                                }
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        });
        hc.getUrlString(URL.appendURLParam(url.toString()));
    }

    /**
     * 恢复插件下载
     */
    public void resumeDownload(FileDownloadInfor infor)
    {
        // The path is always the "plugin_tts" one, whatever file name the given info carries.
        String specifyFileDownloadPath = FileDownloadConfig.getDownloadFullPath("plugin_tts");
        FileDownloadInfor fileProperty = FileDownloadManager.getInstance().getProperty(specifyFileDownloadPath);
        if (fileProperty == null)
        {
            try
            {
                // Takes the text after the last separator (the file name) to find the zip at its
                // older location.
                String substring = specifyFileDownloadPath.substring(specifyFileDownloadPath.lastIndexOf(File.separator) + 1);
                if (!FILE.isExist(specifyFileDownloadPath) && FILE.isExist(PluginUtil.getOldVersionZipPath(substring)))
                {
                    FILE.rename(PluginUtil.getOldVersionZipPath(substring), specifyFileDownloadPath);
                }
            } catch (IndexOutOfBoundsException e)
            {
                LOG.e(e);
            }
            //本地已有插件文件
            if (FILE.isExist(specifyFileDownloadPath))
            {
                // The zip is already on disk, so the info is registered as finished (status 4) and
                // refreshed. That refresh runs checkPluginStatus, which installs or reports the
                // plugin instead of downloading again.
                if (infor != null)
                {
                    applyOnlyDownloadFlag(infor);
                    //先刷新下载任务列表和内存中的状态值
                    infor.mDownload_INFO.downloadStatus = 4;
                    FileDownloadManager.getInstance().add(infor, 4);
                    refreshDownloadState(infor);
                }
            } else
            {
                // A copy is queued so that the task starts from a new info object rather than the
                // one passed in.
                if (infor != null)
                    startDownloadTask(copyInfor(infor));
            }
        }
        //有下载任务
        else
        {
            AbsPlugin plugin = PluginFactory.createPlugin(fileProperty.mFileName);
            // Restarts when the task is at status 0 or 2. It also restarts a finished, installable
            // task whose plugin has a newer version than the newest one on record.
            if (fileProperty.mDownload_INFO.downloadStatus == 0
                    || fileProperty.mDownload_INFO.downloadStatus == 2
                    || (
                    (!fileProperty.isIsOnlyDownload())
                            && (fileProperty.mDownload_INFO.downloadStatus == 4)
                            && plugin != null
                            && plugin.hasUpdate(PluginUtil.getPluginNewestVersion(fileProperty.mFileName))//有更新
                ))
            {
                // A status-2 task is not cancelled before the restart; every other restarted task
                // is cancelled first with the true flag.
                if (fileProperty.mDownload_INFO.downloadStatus != 2)
                    FileDownloadManager.getInstance().cancel(specifyFileDownloadPath, true);
                if (infor != null)
                    startDownloadTask(copyInfor(infor));
            } else if (fileProperty.mDownload_INFO.downloadStatus == 4)
            {
                // A finished task with no newer version only refreshes the bean. Any other status
                // leaves the existing task as it is.
                refreshDownloadState(fileProperty);
            }
        }
    }

    /**
     * Builds a new info at the standard download path. It copies the URL, icon, name, version,
     * display name and CRC and leaves the apply-version and other text fields empty. The
     * only-download flag is recomputed, so it reflects the TTS entry state at copy time, and any
     * failure returns null.
     */
    private FileDownloadInfor copyInfor(FileDownloadInfor systemInfor)
    {
        try
        {
            double version = systemInfor.mVersion;
            FileDownloadInfor plugInforFromRow = new FileDownloadInfor(17, FileDownloadConfig.getDownloadFullPath(systemInfor.mFileName), 0,
                    systemInfor.mDownloadURL, systemInfor.mIConURL, systemInfor.mFileName, "", "", "", "", version, systemInfor.mShowName, true, null);
            plugInforFromRow.mCRC = systemInfor.mCRC;
            applyOnlyDownloadFlag(plugInforFromRow);
            return plugInforFromRow;
        } catch (Exception e)
        {
            LOG.e(e);
        }
        return null;
    }

    /**
     * 触发插件下载
     */
    public void startPluginDownload()
    {
        //没在tts界面隐藏插件下载进度条
        if (!TTSilentSDownloadManager.getInstance().isInTTSFragment())
        {
            // Outside the TTS screen, the progress view is hidden before the download begins.
            TTSilentSDownloadManager.getInstance().dismissProgress();
        }
        //如果服务端信息不为空,直接开始下载,否则先查询插件相关信息
        if (serverInfor != null)
        {
            applyOnlyDownloadFlag(serverInfor);

            FileDownload fileDownload = FileDownloadManager.getInstance().add(serverInfor);
            //插件资源下载。刷新界面
            if (fileDownload != null)
            {
                resumeDownload(fileDownload.mFileProperty);
            }
        } else
        {
            // Without server info, the download waits for a successful fetch, and nothing starts
            // if the fetch fails or is skipped.
            fetchServerPlugin(new PluginInforCallback()
            {
                @Override
                public void onInforReady(FileDownloadInfor serverInfor)
                {
                    addAndStartDownload(serverInfor);
                }
            });
        }
    }

    /**
     * 下载状态为1时刷新下载任务状态
     */
    public void updateDownloadStatus()
    {
        // This works only after the plugin row and the bean both exist. Only bean status 1 asks
        // the manager to change the task's status.
        if (pluginChildren != null && downloadBean != null)
        {
            if (downloadBean.getStatus() == 1)
            {
                FileDownloadManager.getInstance().changeStatus(FileDownloadConfig.getDownloadFullPath(pluginChildren.mName));
            }
        }
    }
}
