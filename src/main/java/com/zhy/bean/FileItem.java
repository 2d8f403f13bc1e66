/*
 * Pairs an image file name with its folder; getFilePath joins the folder directory and the name
 * with a slash, or returns the bare name when folder is null.
 */
package com.zhy.bean;

/**
 * 图片项的对象
 */
public class FileItem {
    /**该图片所在的图片夹*/
    public ImageFolder folder;
    /**图片的名称*/
    public String fileName;

    /**获取图片路径*/
    public String getFilePath()
    {
        String result = fileName;
        if (folder != null)
        {
            result = folder.getDir() + "/" + result;
        }
        return result;
    }

    public FileItem(ImageFolder folder, String fileName) {
        this.folder = folder;
        this.fileName = fileName;
    }
}
