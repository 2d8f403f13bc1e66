package com.alibaba.wukong.demo.imkit.base;

/**
 * Creates the holder at index type (the first when type is null) with its no-argument
 * constructor.
 */
public class DefaultViewHolderCreator implements ViewHolderCreator<ViewHolder, Integer> {

    @Override
    public ViewHolder onCreate(Class<ViewHolder>[] clazss, Integer type) {
        try {
            return clazss[type == null ? 0 : type].newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
