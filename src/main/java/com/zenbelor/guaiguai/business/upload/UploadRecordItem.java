/*
 * Plain data for one publish job: the text, the target class ids and class type, and the image
 * list whose entries gain an object key once uploaded; UploadManager reads and updates it.
 */
package com.zenbelor.guaiguai.business.upload;

import java.util.List;

/**
 * 上传任务的内容：发布的文字、班级（或年级）与要上传的图片
 */
public class UploadRecordItem {

    public int classType;

    public String content;

    public List<Long> classIdList;

    public List<UploadFileItem> uploadFileList;

    /** 已上传的图片数 */
    public int uploadedFileCount;

    public static class UploadFileItem {
        /** OSS对象名，上传成功前为空 */
        public String objectKey;

        public String filePath;

        public UploadFileItem(String objectKey, String filePath) {
            this.objectKey = objectKey;
            this.filePath = filePath;
        }
    }
}
