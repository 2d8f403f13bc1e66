/*
 * Stand-in for the IM SDK's entry point (com.alibaba.wukong.im.IMEngine, not served): hands out
 * the client services of the in-process IM stand-in (see IMServer).
 */
package com.alibaba.wukong.im;

import java.util.HashMap;
import java.util.Map;

public final class IMEngine {

    private static final Map<Class<?>, Object> sServices = new HashMap<Class<?>, Object>();

    static {
        sServices.put(UserService.class, new UserService());
        sServices.put(MessageService.class, new MessageService());
        sServices.put(ConversationService.class, new ConversationService());
    }

    private IMEngine() {
    }

    public static <T> T getIMService(Class<T> service) {
        return service.cast(sServices.get(service));
    }
}
