/*
 * Application subclass holding app-wide login state: a Boolean flag that starts false and the
 * current User, each read and replaced through its getter and setter.
 */
package com.daltador.batas;

import android.app.Application;

import com.daltador.batas.singleton.User;

public class Batham extends Application {


    Boolean loginStauts = false;

    public User getLoggedInUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    User user;

    public Boolean getLoginStauts() {
        return loginStauts;
    }

    public void setLoginStauts(Boolean loginStauts) {
        this.loginStauts = loginStauts;
    }
}
