/*
 * Callback set for a scan that reports paths and JSON results.
 */
package com.pelnoria.beatrunner;

public interface ScanFileListener {

    //搜索事件
    public void onSearch(String filePath);

    //完成事件
    public void onCompete(String json);

    //错误事件
    public void onError(String error);
}
