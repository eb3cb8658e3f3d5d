/*
 * Keeps an in-memory map of gold tasks keyed by task id, fills it from the task API, and mirrors
 * each fetched task into the local task table for the current account. requestTasks replaces the
 * map with the parsed server response, writes it to the database and then notifies the caller.
 * getTask reads only from that map, so it returns null until a fetch has succeeded. uploadTask
 * reports a task's progress and turns the JSON reply into a TaskResponseBean or a failure code for
 * the listener.
 */
package com.dj.cihuai.gold;

import android.os.Bundle;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;
import com.torbedor.iReader.task.gold2.bean.TaskResponseBean;
import com.torbedor.iReader.task.gold2.listener.CallBack;
import com.torbedor.iReader.task.gold2.listener.ITaskUploadListener;
import com.torbedor.iReader.tools.LOG;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class GoldTaskManager{

    /**
     * Starts as an empty concurrent map but is replaced on each successful fetch by whatever the
     * parser returns.
     */
    private Map<Integer, GoldTasknd> tasks;
    private CoinTaskDbAdapter dao;
    private GoldTaskApi taskApi;

    public GoldTaskManager(){
        dao = new CoinTaskDbAdapter();
        taskApi = new GoldTaskApi();
        tasks = new ConcurrentHashMap<Integer, GoldTasknd>();
    }

    // Stores the fetched tasks for the current user, updating existing rows
    private void syncTasksToDb(){
        if(tasks == null || tasks.size() <= 0){
            return;
        }
        for (Integer taskId : tasks.keySet()) {
            GoldTasknd task = tasks.get(taskId);
            if(task == null){
                continue;
            }
            // The account name is read per task, so every row goes to whichever user is signed in
            // at sync time; each is written with a read count of 0.
            String userName = Account.getInstance().getUserName();
            // Update-or-insert keeps a single row per user and task id.
            if(dao.hasActiveTask(userName, taskId)){
                dao.update(userName,task,0);
            }else{
                dao.insert(userName, task, 0);
            }
        }
    }

    public GoldTasknd getTask(int taskId){
        if(tasks == null || tasks.size() <= 0){
            return null;
        }
        GoldTasknd task = tasks.get(taskId);
        // Tasks that fail isValid are hidden; a valid one has its award created before it is
        // returned, on every call.
        if(task != null && task.isValid()){
            task.createAward();
            return task;
        }
        return null;
    }

    public void fetchTasks(String struct, final CallBack callback){
        // Same as requestTasks with no extra parameters.
        requestTasks(struct,null,callback);
    }

    public void uploadTask(GoldTasknd taskType, int taskId, int readerTime,final ITaskUploadListener uploadListener){
        taskApi.upload(taskType, taskId, readerTime, new GoldTaskApi.TaskCallback() {
            @Override
            public void onSuccess(String result) {
                try{
                    JSONObject json = new JSONObject(result);
                    int respCode = json.optInt("code");
                    String respMsg = json.optString("msg");
                    // A code of 0 with a body becomes the result bean. A code of 0 without a body,
                    // or a reply that fails to parse, falls through to the failure below with code
                    // -1. Any other code is passed on with the server message.
                    if(respCode == 0){
                        JSONObject child = json.optJSONObject("body");
                        if(child != null){
                            TaskResponseBean bean = new TaskResponseBean();
                            bean.coin = child.optInt("coin");
                            bean.lastGetTime = child.optLong("drawTime");
                            bean.hasCompletedCounts = child.optInt("count");
                            if(uploadListener != null){
                                uploadListener.onUploadFinish(bean);
                                return;
                            }
                        }
                    }else{
                        if(uploadListener != null){
                            uploadListener.onFail(respCode, respMsg);
                            return;
                        }
                    }
                }catch(Exception e){

                }
                // Reached only when no success or server failure was delivered; nothing is called
                // when the listener is null.
                if(uploadListener != null){
                    uploadListener.onFail(-1,"\u89e3\u6790\u5f02\u5e38");
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                if(uploadListener != null){
                    uploadListener.onFail(errorCode, errorMsg);
                }
            }
        });

    }

    public void requestTasks(String struct,Bundle extras, final CallBack callback){
        taskApi.request(struct, extras, new GoldTaskApi.TaskCallback(){

            @Override
            public void onSuccess(String content) {
                if(tasks != null){
                    // The old map object is emptied before the field is reassigned, so anything
                    // still holding it sees no tasks.
                    tasks.clear();
                }
                tasks = GoldTaskParser.parseConfig(content);
                LOG.I("Gold2", "fetch result \u7ed3\u679c:" + content);
                // The database is synced before the caller hears of success, so the stored rows
                // are current when onSuccess runs.
                syncTasksToDb();
                if(callback != null){
                    callback.onSuccess();
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                if(callback != null){
                    callback.onFail(errorCode, errorMsg);
                }
            }
        });
    }

    public void clearUserTasks(){
        // Affects only stored rows for the current user; the in-memory map is left as it is.
        dao.deleteStaleTasks(Account.getInstance().getUserName());
    }
    public void clearTasks(){
        // Only the in-memory map is emptied; database rows stay.
        if(tasks != null){
            tasks.clear();
        }
    }

    public void update(String userName, GoldTasknd task, int readCounts){
        dao.update(userName, task, readCounts);
    }
}
