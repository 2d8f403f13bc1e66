/*
 * Stand-in for the IM SDK's message content (com.alibaba.wukong.im.MessageContent, not served).
 * The stand-in carries text only.
 */
package com.alibaba.wukong.im;

import java.io.Serializable;

public abstract class MessageContent implements Serializable {

    public static class TextContent extends MessageContent {
        private final String mText;

        TextContent(String text) {
            mText = text;
        }

        public String text() {
            return mText;
        }
    }
}
