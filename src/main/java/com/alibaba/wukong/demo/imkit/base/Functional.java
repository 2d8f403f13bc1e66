/*
 * A one-method callback type that takes a value and returns nothing.
 */
package com.alibaba.wukong.demo.imkit.base;

public class Functional {

    public interface Action<T> {
        void action(T t);
    }
}
