// Stand-in for com.alibaba.sdk.android.oss.storage.OSSData of the Aliyun OSS Android SDK 1.x (not served by any registry).
// upload() asks the service's StsTokenGetter for a token, refuses a missing, expired or unissued one, and
// otherwise writes the bytes to OSSStandIn.objectFile(bucket, key).
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSStandIn;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.OSSFederationToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class OSSData {

    private final OSSService service;
    private final OSSBucket bucket;
    private final String objectKey;
    private byte[] data;
    private String contentType;

    public OSSData(OSSService service, OSSBucket bucket, String objectKey) {
        this.service = service;
        this.bucket = bucket;
        this.objectKey = objectKey;
    }

    /**
     * Nothing here reads the content type; the SDK sends it with the upload.
     */
    public void setData(byte[] data, String contentType) {
        this.data = data;
        this.contentType = contentType;
    }

    public void upload() throws OSSException {
        if (data == null) {
            throw new OSSException("no data for " + objectKey);
        }
        OSSFederationToken token = service.getStsTokenGetter() == null ? null
                : service.getStsTokenGetter().getFederationToken();
        if (!OSSStandIn.isValid(token)) {
            throw new OSSException("InvalidAccessKeyId: STS token missing, expired or not issued");
        }
        // Unlike the SDK, which sends the bytes to the OSS service, this stub stores them in a
        // local file.
        File file = OSSStandIn.objectFile(bucket.getBucketName(), objectKey);
        File tmp = new File(file.getPath() + ".part");
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(tmp);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            if (!tmp.renameTo(file)) {
                throw new IOException("cannot store " + file);
            }
        } catch (IOException e) {
            tmp.delete();
            throw new OSSException("cannot store " + objectKey, e);
        }
    }
}
