package com.quaralia.androidmobile.core.superview;

/**
 * 刷新主界面接口，由Activity实现
 */
public interface EpointActivityBase5
{
    /**
     * 刷新界面
     */
    public void refreshMain(int TaskId, Object obj);
}
