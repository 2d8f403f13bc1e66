/*
 * A runtime-retained annotation for types, readable by reflection, that names the ViewHolder
 * classes for the annotated type and the ViewHolderCreator that builds them.
 * DefaultViewHolderCreator is used when generate is left out.
 */
package com.alibaba.wukong.demo.imkit.route;

import com.alibaba.wukong.demo.imkit.base.DefaultViewHolderCreator;
import com.alibaba.wukong.demo.imkit.base.ViewHolder;
import com.alibaba.wukong.demo.imkit.base.ViewHolderCreator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Router {
    Class<? extends ViewHolder>[] value();
    Class<? extends ViewHolderCreator> generate() default DefaultViewHolderCreator.class;
}
