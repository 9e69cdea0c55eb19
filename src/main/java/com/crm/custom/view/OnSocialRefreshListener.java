/*
 * Single callback fired when the user pulls down to refresh.
 */
package com.crm.custom.view;

public interface OnSocialRefreshListener {
    /**
     * 下拉刷新动作监听事件
     */
    void onDownPullRefresh();
}
