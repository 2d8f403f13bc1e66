/*
 * Dagger module that lists the session fragments as injection targets and keeps one object graph
 * for the process, built on first use.
 */
package com.alibaba.wukong.demo.imkit.base;

import com.alibaba.wukong.demo.imkit.session.controller.SessionFragment;
import com.alibaba.wukong.demo.imkit.session.controller.SessionFragmentBack;

import dagger.Module;
import dagger.ObjectGraph;

/**
 * The fragments dagger fills. SessionServiceFacade is bound through its @Inject constructor.
 */
@Module(injects = { SessionFragment.class, SessionFragmentBack.class })
public class ImkitModule {

    private static ObjectGraph sGraph;

    // Synchronized so that concurrent first callers share a single graph; every later inject call
    // reuses it.
    static synchronized ObjectGraph graph() {
        if (sGraph == null) {
            sGraph = ObjectGraph.create(new ImkitModule());
        }
        return sGraph;
    }
}
