/*
 * Sent-audio model that inherits everything from ChatMessage, including its empty drawing.
 */
package com.alibaba.wukong.demo.imkit.chat.model;

public class AudioSendMessage extends ChatMessage {
}
