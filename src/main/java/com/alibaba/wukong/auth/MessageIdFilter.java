package com.alibaba.wukong.auth;

import android.text.TextUtils;

import com.selrovel.idl.client.RequestContext;
import com.selrovel.idl.client.RequestFilter;
import com.selrovel.protocol.core.MessageID;

/**
 * Default request filter: every request goes out with a message id ("mid").
 */
public class MessageIdFilter {

    public static RequestFilter create() {
        return new RequestFilter() {
            @Override
            public void filter(RequestContext context) {
                if (TextUtils.isEmpty(context.get("mid"))) {
                    context.put("mid", MessageID.genMid());
                }
            }
        };
    }
}
