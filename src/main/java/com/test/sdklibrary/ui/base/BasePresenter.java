/*
 * Generic presenter base that keeps the model it is given and creates its own UcAuthRepository, so
 * each presenter instance works with a separate repository object.
 */
package com.test.sdklibrary.ui.base;

import com.test.sdklibrary.http.UcAuthRepository;

/**
 * Base class for presenters
 **/
public abstract class BasePresenter<T extends Model> {
    /**
     * helper
     */
    protected UcAuthRepository helper;
    /**
     * model
     */
    protected T model;

    public BasePresenter(T model) {
        this.model = model;
        helper = new UcAuthRepository();
    }

    /**
     * 获取model
     * @return model
     */
    public T getModel(){
        return model;
    }
}
