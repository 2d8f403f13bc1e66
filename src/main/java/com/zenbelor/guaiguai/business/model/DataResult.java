/*
 * Pairs a status code with parsed data; the no-argument form leaves status 0 and data null.
 */
package com.zenbelor.guaiguai.business.model;

/**
 * 接口返回结果：mStatus为服务器返回的state（100为成功），mData为解析后的数据
 */
public class DataResult<T> {

    public int mStatus;
    public T mData;

    public DataResult() {
    }

    public DataResult(int status) {
        mStatus = status;
    }
}
