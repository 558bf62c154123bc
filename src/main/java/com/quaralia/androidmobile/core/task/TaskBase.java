/*
 * Receives a Message passed from a worker thread for the main thread.
 */
package com.quaralia.androidmobile.core.task;

import android.os.Message;

public interface TaskBase {

    /**
     * 处理子线程中的Handler，通知主线程执行相应操作
     * @param msg 子线程中传入的Message
     */
    public void execute(Message msg);

}
