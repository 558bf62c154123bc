/*
 * Base for background jobs that start as soon as they are constructed and report back through
 * postRefresh. The Handler is bound to the constructing thread's Looper, so refreshMain runs
 * there. TaskId is whatever the caller passed, so concurrent requests need distinct ids to be told
 * apart.
 */
package com.quaralia.androidmobile.core.task;

import android.os.Handler;

import com.quaralia.androidmobile.core.superview.EpointActivityBase5;

import java.util.Map;

/**
 * 主线程作业基类
 * 
 */
public abstract class EpointTask5 implements Runnable {

    /**
     * 处理线程,用于执行runOnUiThread中任务
     */
    public Handler handler = new Handler();
    /**
     * 执行线程父类
     */
    public EpointActivityBase5 eab;
    /**
     * 回传参数
     */
    private Map<String, Object> params;
    /**
     * 自定义线程标识
     */
    public int TaskId;

    /**
     * 异步线程
     */
    public Thread t;

    /*********************************************************
     * 构造方法，创建后立即启动线程
     * 
     * @param eab
     * @param params
     * @param requestID
     *********************************************************/
    public EpointTask5(EpointActivityBase5 eab, Map<String, Object> params, int requestID) {
        this.eab = eab;
        this.params = params;
        this.TaskId = requestID;
        t = new Thread(this);
        // The thread starts before any subclass constructor body or field initialiser runs, so
        // executeInSubThread must not depend on state those set.
        t.start();
    }

    /*********************************************************
     * 线程执行
     *********************************************************/
    public void run() {
        // Nothing is posted automatically. The subclass must call postRefresh, and each call
        // queues one more refreshMain with the same TaskId.
        executeInSubThread(params);
    }

    /**
     * 处理线程
     * 
     * @param obj
     * 
     */
    public void postRefresh(Object obj) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                eab.refreshMain(TaskId, obj);
            }
        });
    }

    /**
     * 子线程中执行方法，用于处理耗时操作
     * 
     * @param params
     */
    public abstract void executeInSubThread(Map<String, Object> params);

}
