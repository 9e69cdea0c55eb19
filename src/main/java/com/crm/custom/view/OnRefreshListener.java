/*
 * Callbacks for pulling down to refresh and loading more content.
 */
package com.crm.custom.view;

public interface OnRefreshListener {
    /**
     * 下拉刷新动作监听事件
     */
    void onDownPullRefresh();
    
    /**
     * 向上刷新动作事件，动态加载更多
     */
    void onLoadingMore();
}
