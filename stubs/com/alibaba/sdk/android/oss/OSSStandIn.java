// Not part of the Aliyun OSS SDK: the server side of the OSS 1.x stand-in (object store and STS token check).
// Objects live on disk under <java.io.tmpdir>/oss-stub/<bucket>/<key>; the backend stand-in serves them back
// at GET /oss/<bucket>/<key>, dropping an image-style suffix "@!<style>" from the key.
// A token is good when it was issued by issueToken and has not expired (epoch seconds, as in the SDK).
package com.alibaba.sdk.android.oss;

import com.alibaba.sdk.android.oss.model.OSSFederationToken;

import java.io.File;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OSSStandIn {

    private static final String STS_SECRET = "oss-stand-in-sts";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static File storageRoot() {
        return new File(System.getProperty("java.io.tmpdir"), "oss-stub");
    }

    public static File objectFile(String bucket, String objectKey) {
        return new File(new File(storageRoot(), bucket), objectKey);
    }

    /** Issues {accessKeyId, accessKeySecret, securityToken} valid until expirationSec (epoch seconds). */
    public static String[] issueToken(long expirationSec) {
        String ak = "STS." + randomHex(8);
        String sk = randomHex(16);
        return new String[]{ak, sk, sign(ak, sk, expirationSec)};
    }

    public static boolean isValid(OSSFederationToken token) {
        if (token == null || isEmpty(token.getTempAK()) || isEmpty(token.getTempSK())
                || isEmpty(token.getSecurityToken())) {
            return false;
        }
        if (token.getExpiration() <= System.currentTimeMillis() / 1000) {
            return false;
        }
        return sign(token.getTempAK(), token.getTempSK(), token.getExpiration()).equals(token.getSecurityToken());
    }

    private static String sign(String ak, String sk, long expirationSec) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(STS_SECRET.getBytes("UTF-8"), "HmacSHA1"));
            return toHex(mac.doFinal((ak + "\n" + sk + "\n" + expirationSec).getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return toHex(b);
    }

    private static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
