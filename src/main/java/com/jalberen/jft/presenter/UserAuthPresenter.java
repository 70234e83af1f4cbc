package com.jalberen.jft.presenter;

import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;

/**
 * Declares submitting user auth info and querying its status.
 */
public interface UserAuthPresenter {
    /**
     * An abstract class with empty default methods, so a subclass overrides only the callbacks it
     * needs; any callback it leaves alone does nothing.
     */
    abstract class Listener {
        public void onUserAuthStatus(ResponseModel.UserAuthStatus data){}

        public void onSubmitUserAuthInfo(ResponseModel.SubmitUserAuthInfo data){}

        public void onError(String message){}
    }

    void submitUserAuth(RequestModel.SubmitUserAuthInfo request);

    void queryUserAuthStatus(String mNo);
}
