package com.alibaba.wukong.demo.imkit.base;

import dagger.internal.ModuleAdapter;

/**
 * What dagger's annotation processor would make for ImkitModule: ObjectGraph.create loads a
 * module only through its $$ModuleAdapter, and the build runs no such processor. It lists the
 * module's injects; the module provides nothing itself.
 */
public final class ImkitModule$$ModuleAdapter extends ModuleAdapter<ImkitModule> {
    private static final String[] INJECTS = {
            "members/com.alibaba.wukong.demo.imkit.session.controller.SessionFragment",
            "members/com.alibaba.wukong.demo.imkit.session.controller.SessionFragmentBack" };

    public ImkitModule$$ModuleAdapter() {
        super(ImkitModule.class, INJECTS, new Class<?>[0], false, new Class<?>[0], true, false);
    }

    @Override
    public ImkitModule newModule() {
        return new ImkitModule();
    }
}
