/*
 * Runs executeInSubThread on its own thread and posts the returned object to refreshUI on the
 * thread that built the task. The Handler is created during field initialisation, so the task must
 * be built on a thread with a Looper, normally the main thread. startTask returns the worker
 * thread's id, and refreshUI receives that same id so the caller can match each result to its
 * task.
 */
package com.quaralia.androidmobile.core.task;

import android.os.Handler;

import com.quaralia.androidmobile.core.superview.EpointActivityBase;

import java.util.Map;

/**
 * 任务基类，凡处理界面需要进行耗时操作，均需继承此类，与EpointActivityBase接口配合使用。
 */
@Deprecated
public abstract class EpointTask implements Runnable {

    /**
     * 离线进程标记
     */
    public static boolean isOffLine = false;

    /**
     * 处理线程,用于执行runOnUiThread中任务
     */
    private Handler handler = new Handler();

    /**
     * 离线数据库标记
     */
    public String OFFLINE_BS = "<EpointDataBody><DATA><ReturnInfo><Status>Fasle</Status><Description>暂无离线数据</Description></ReturnInfo></EpointDataBody>";
    /**
     * 异步线程
     */
    private Thread t;
    /**
     * 执行线程父类
     */
    private EpointActivityBase eab;
    /**
     * 回传参数
     */
    private Map<String, Object> params;
    /**
     * 任务启动后回传ID，用于标记作业执行顺序，避免多次调用Task启动后，回传后出现不同步现象。
     */
    private long taskId;

    public EpointTask(EpointActivityBase eab, Map<String, Object> params) {
        this.eab = eab;
        this.params = params;
        t = new Thread(this);
        // The thread id is known before start, so startTask can return it at once. A second
        // startTask call throws IllegalThreadStateException.
        this.taskId = t.getId();
    }

    public EpointTask(EpointActivityBase eab) {
        this(eab, null);
    }

    /**
     * 启动线程
     */
    public long startTask() {
        this.t.start();
        return taskId;
    }

    @Override
    public void run() {
        // If this throws, the worker ends and refreshUI is never called.
        final Object obj = executeInSubThread();
        handler.post(new Runnable() {

            @Override
            public void run() {
                eab.refreshUI(taskId, obj);
            }
        });

    }

    /**
     * 子线程中执行方法
     */
    public abstract Object executeInSubThread();

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
