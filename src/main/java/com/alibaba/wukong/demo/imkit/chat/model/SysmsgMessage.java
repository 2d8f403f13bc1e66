/*
 * System-message model that adds nothing to ChatMessage and declares no @Router.
 */
package com.alibaba.wukong.demo.imkit.chat.model;

public class SysmsgMessage extends ChatMessage {
}
