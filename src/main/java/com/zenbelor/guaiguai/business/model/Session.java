package com.zenbelor.guaiguai.business.model;

/**
 * 消息中心的会话
 */
public class Session {
}
