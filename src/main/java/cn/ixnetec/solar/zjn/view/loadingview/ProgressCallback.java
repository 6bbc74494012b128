/*
 * A no-argument hook; implementers learn only that closing happened, with no result.
 */
package cn.ixnetec.solar.zjn.view.loadingview;

/**
 * 加载框关闭后的回调
 */
public interface ProgressCallback {
    void callback();
}
