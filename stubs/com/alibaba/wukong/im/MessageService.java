/*
 * Stand-in for the IM SDK's message service (com.alibaba.wukong.im.MessageService, not served):
 * registers listeners for the signed-in user's messages on the in-process IM stand-in (IMServer).
 */
package com.alibaba.wukong.im;

public final class MessageService {

    MessageService() {
    }

    /**
     * The listener is called on the main thread for messages of the signed-in user's
     * conversations.
     */
    public void addMessageListener(MessageListener listener) {
        IMServer.sMessageListeners.add(listener);
    }

    public void removeMessageListener(MessageListener listener) {
        IMServer.sMessageListeners.remove(listener);
    }
}
