package com.alnevan.aktwear.db.vo;

/**
 * The parameter part of a Command: the user it is about, sent and read under the key "user".
 */
public class Parameter {
    private UserInfo user;

    public Parameter() {
    }

    public Parameter(UserInfo user) {
        this.user = user;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }
}
