/*
 * Entity that the annotations map to table t_account, with one @Column per stored field and _id as
 * the @Id key; the rest is plain getters and setters. The class is not listed in DBHelper's class
 * array, so that helper is not given this table to create.
 */
package com.syderel.example;

import com.syderel.annotation.Column;
import com.syderel.annotation.Id;
import com.syderel.annotation.Table;

@Table(name = "t_account")
class Account {


    public String macStr;

    @Column(name = "_id")
    @Id
    private int id;

    /**
     * Length 6 is set on this column and on both port columns, and length 1 on the two status
     * columns; the rest keep the default 0.
     */
    @Column(length = 6, name = "account_id")
    private String account_id;

    @Column(name = "username")
    private String username;

    @Column(name = "password")
    private String password;

    @Column(name = "server_username")
    private String server_username;

    @Column(name = "server_password")
    private String server_password;

    @Column(name = "server1_domain")
    private String server1_domain;

    /**
     * Ports are kept as text, not as numbers.
     */
    @Column(length = 6, name = "server1_port")
    private String server1_port;

    @Column(name = "server2_domain")
    private String server2_domain;

    @Column(length = 6, name = "server2_port")
    private String server2_port;

    @Column(length = 1, name = "license_status")
    private String license_status;

    @Column(length = 1, name = "net_status")
    private String net_status;



    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLicense_status() {
        return license_status;
    }

    public void setLicense_status(String license_status) {
        this.license_status = license_status;
    }

    public String getServer1_domain() {
        return server1_domain;
    }

    public void setServer1_domain(String server1_domain) {
        this.server1_domain = server1_domain;
    }

    public String getServer1_port() {
        return server1_port;
    }

    public void setServer1_port(String server1_port) {
        this.server1_port = server1_port;
    }

    public String getServer2_domain() {
        return server2_domain;
    }

    public void setServer2_domain(String server2_domain) {
        this.server2_domain = server2_domain;
    }

    public String getServer2_port() {
        return server2_port;
    }

    /**
     * Writes server2_port; the parameter only bears server1_port's name.
     */
    public void setServer2_port(String server1_port) {
        this.server2_port = server1_port;
    }

    public String getServer_username() {
        return server_username;
    }

    public void setServer_username(String server_username) {
        this.server_username = server_username;
    }

    public String getServer_password() {
        return server_password;
    }

    public void setServer_password(String server_password) {
        this.server_password = server_password;
    }

    public String getNet_status() {
        return net_status;
    }

    public void setNet_status(String net_status) {
        this.net_status = net_status;
    }
}
