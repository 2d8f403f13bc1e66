/*
 * Received-audio model with no behaviour beyond ReceiveMessage's.
 */
package com.alibaba.wukong.demo.imkit.chat.model;

public class AudioReceiveMessage extends ReceiveMessage {
}
