/*
 * Mutable bean for one account. Every field, uid through facebookId, starts null and is set only
 * through its setter.
 */
package com.renvebex.simpleluach.items;

/**
 * The account stored in the USER table; password is only set for a registration request.
 */
public class User {

    private String uid;
    private String name;
    private String email;
    private String password;
    private Long facebookId;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * facebookId is a boxed Long and stays null until set, so it must be checked before unboxing.
     */
    public Long getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(Long facebookId) {
        this.facebookId = facebookId;
    }
}
