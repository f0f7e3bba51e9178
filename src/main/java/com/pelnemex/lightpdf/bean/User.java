/*
 * Plain account record with a getter and setter for each field; Serializable so a whole account
 * can be written, for example through FileStorage.
 */
package com.pelnemex.lightpdf.bean;

import java.io.Serializable;

/**
 * The account as the passport server sends it under "user".
 */
public class User implements Serializable {
    /**
     * Fixed, so saved copies stay readable after compatible changes to the class; changing it
     * makes earlier saved data fail to load.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String nickname;
    private String email;
    private String telephone;
    private String country_code;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }
}
