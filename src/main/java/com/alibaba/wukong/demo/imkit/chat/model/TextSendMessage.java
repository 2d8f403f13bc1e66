/*
 * Sent-text model that adds nothing to ChatMessage and declares no @Router.
 */
package com.alibaba.wukong.demo.imkit.chat.model;

public class TextSendMessage extends ChatMessage {
}
