/*
 * Process-wide registry mapping a category name to the ordered list of model classes registered
 * for it. A model's view type is its index in that list and the type count is the list size.
 * Registration order therefore fixes the types, and it must be complete before an adapter first
 * asks for its count. Row holders are built reflectively from the model's @Router: its generate
 * class is instantiated and given the holder classes.
 */
package com.alibaba.wukong.demo.imkit.route;

import com.alibaba.wukong.demo.imkit.base.DisplayListItem;
import com.alibaba.wukong.demo.imkit.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the item models of each list category. A model's view type is its place in its category,
 * and its row holder comes from its @Router.
 */
public class RouteProcessor {

    private static final Map<String, List<Class<?>>> sCategories = new HashMap<String, List<Class<?>>>();

    /**
     * Re-registering a class is ignored, keeping indexes stable; e.g. registering A, then B, then
     * A again gives A type 0 and B type 1.
     */
    public static synchronized void registRouter(Class<? extends DisplayListItem> domain, String category) {
        List<Class<?>> domains = sCategories.get(category);
        if (domains == null) {
            domains = new ArrayList<Class<?>>();
            sCategories.put(category, domains);
        }
        if (!domains.contains(domain)) {
            domains.add(domain);
        }
    }

    public static synchronized int getViewTypeCount(String category) {
        List<Class<?>> domains = sCategories.get(category);
        // An unknown category reports one type, so an adapter still gets a valid count.
        return domains == null ? 1 : domains.size();
    }

    public static synchronized int getViewType(Class<?> domain) {
        // Returns the index in the first category list that holds the class; a class in two
        // categories gets whichever list HashMap iteration reaches first.
        for (List<Class<?>> domains : sCategories.values()) {
            if (domains.contains(domain)) {
                return domains.indexOf(domain);
            }
        }
        return 0;
    }

    @SuppressWarnings("unchecked")
    public static ViewHolder createViewHolder(Class<?> domain) {
        // The model class must carry @Router, since getAnnotation returns null for a class without
        // it.
        Router router = domain.getAnnotation(Router.class);
        try {
            // With DefaultViewHolderCreator, the null type selects the first holder class listed
            // in the annotation.
            return router.generate().newInstance().onCreate(router.value(), null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
