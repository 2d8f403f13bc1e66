package com.alibaba.wukong.demo.imkit.base;

import android.content.Context;

import com.alibaba.wukong.im.Conversation;

/**
 * 制造消息(拍照，从相册中选择图像，录音)
 *
 */
public interface MessageSender {
    /**
     * 发送相册中的图片
     *
     * @param path        图片路径
     * @param mConver     会话
     * @param original_pc 是否发送原始图片
     */
    void sendAlbumImage(String path, Conversation mConver, boolean original_pc);

    /**
     * 开始录音,并发送语音消息
     */
    void benginAudioRecordAndSend(Conversation mConver) throws RuntimeException;

    /**
     * 取消语音消息的录制
     */
    void cancelAudioSend();

    /**
     * 结束语音消息的录制
     */
    void endAudioSend();

    /**
     * 初始化
     *
     * @param context
     */
    public void init(Context context);

    /**
     * 设置缓存
     *
     * @param cache
     */
    public void setImageCache(Cache cache);

}
