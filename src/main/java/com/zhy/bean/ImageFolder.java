/*
 * Bean for one folder in the image picker: its path, a display name taken from the path, a cover
 * image path, an image count, and an index that ListImageDirPopupWindow compares to mark the
 * selected folder.
 */
package com.zhy.bean;

/**
 * 图片文件夹
 */
public class ImageFolder {
    /** 1 为“全部图片” */
    public int type;
    public int index;

    private String dir;
    private String firstImagePath;
    private String name;
    private int count;

    public String getDir() {
        return dir;
    }

    /** 文件夹名取路径的最后一段 */
    public void setDir(String dir) {
        this.dir = dir;
        // The name is the last path segment: "a/b/Camera" gives "Camera", a path without '/' gives
        // the whole string, and a trailing '/' gives an empty name.
        this.name = dir.substring(dir.lastIndexOf('/') + 1);
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
