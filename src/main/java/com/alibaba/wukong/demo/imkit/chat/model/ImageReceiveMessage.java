/*
 * Received-image model whose row holder is ImageReceiveViewHolder, named by its @Router.
 */
package com.alibaba.wukong.demo.imkit.chat.model;

import com.alibaba.wukong.demo.imkit.chat.viewholder.ImageReceiveViewHolder;
import com.alibaba.wukong.demo.imkit.route.Router;

@Router(ImageReceiveViewHolder.class)
public class ImageReceiveMessage extends ReceiveMessage {
}
