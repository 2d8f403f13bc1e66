/*
 * Bundles the owner object, path and position of a tapped image; info is untyped, so readers must
 * cast it.
 */
package com.zenbelor.guaiguai.business.model;

/**
 * 点击图片时携带的信息：所属动态或通知、图片路径、序号
 */
public class ImageInfo {

    public Object info;
    public String path;
    public int index;

    public ImageInfo(Object info, String path, int index) {
        this.info = info;
        this.path = path;
        this.index = index;
    }
}
