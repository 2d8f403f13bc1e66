/*
 * Callback contract that hands over a path with its bytes to be written.
 */
package com.alibaba.wukong.demo.imkit.base;

/**
 * 数据缓存
 *
 */
public interface Cache {
    void onWriteData(String path, byte[] bytes);
}
