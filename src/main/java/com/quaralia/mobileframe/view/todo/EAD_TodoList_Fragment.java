package com.quaralia.mobileframe.view.todo;

import com.quaralia.mobileframe.view.EpointSuperFragment;

/**
 * 待办列表（平板Fragment）
 */
public class EAD_TodoList_Fragment extends EpointSuperFragment {
}
