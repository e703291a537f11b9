/*
 * Holds the wrapped data and an empty default tag, leaving status, summary, reset and setTag to
 * subclasses.
 */
package com.zaltatro.shortvideo.common.wrapper;

abstract public class AbstractItemWrapper<T> implements ItemWrapper<T> {
    protected T data;
    protected String tag = "";
    public AbstractItemWrapper(T data){
        this.data = data;
    }

    @Override
    public T getData() {
        return data;
    }

    @Override
    public String getTag(){
        return tag;
    }


}
