/*
 * Factory contract that builds a ViewHolder from candidate holder classes and a type key.
 */
package com.alibaba.wukong.demo.imkit.base;

/**
 * 创建ViewHolder的接口
 *
 */
public interface ViewHolderCreator<T extends ViewHolder,S> {
    ViewHolder onCreate(Class<T>[] clazss, S type);
}
