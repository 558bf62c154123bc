/*
 * Callback that EpointTask uses to return a finished task's result.
 */
package com.quaralia.androidmobile.core.superview;

public interface EpointActivityBase {

    /**
     * 刷新界面
     * 
     * @param obj
     */
    @Deprecated
    public void refreshUI(long taskId, Object obj);
}
