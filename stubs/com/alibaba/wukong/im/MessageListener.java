/*
 * Stand-in for the IM SDK's message listener (com.alibaba.wukong.im.MessageListener, not served).
 */
package com.alibaba.wukong.im;

import java.util.List;

public interface MessageListener {

    enum DataType {
        NORMAL
    }

    void onAdded(List<Message> messages, DataType type);

    void onChanged(List<Message> messages);

    void onRemoved(List<Message> messages);
}
