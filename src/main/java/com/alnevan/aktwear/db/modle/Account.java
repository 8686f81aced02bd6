/*
 * Maps one row of the t_account table through the com.syderel annotations: @Table names the table,
 * @Id marks the key, and each @Column gives a column name and an optional length. The class holds
 * the account's login, its license and network status, and two server endpoints, each with a
 * domain and a port. Apart from macStr, every field is private and read or written only through a
 * plain getter and setter pair.
 */
package com.alnevan.aktwear.db.modle;

import com.syderel.annotation.Column;
import com.syderel.annotation.Id;
import com.syderel.annotation.Table;

/**
 * 绑定信息表
 */

@Table(name = "t_account")
public class Account {
    /**
     * Primary key, stored in the _id column.
     */
    @Id
    @Column(name = "_id")
    private int id;

    /**
     * Account identifier held as text, declared with a column length of 6.
     */
    @Column(name = "account_id", length = 6)
    private String account_id;

    @Column(name = "username")
    private String username;

    /**
     * Stored in the same column form as the other text fields.
     */
    @Column(name = "password")
    private String password;

    /**
     * One-character status code, declared with length 1.
     */
    @Column(name = "license_status", length = 1)
    private String license_status;

    /**
     * First server endpoint; its port is stored as a string of up to 6 characters, not as a
     * number.
     */
    @Column(name = "server1_domain")
    private String server1_domain;

    @Column(name = "server1_port", length = 6)
    private String server1_port;

    /**
     * Second server endpoint, with the same domain and port layout as the first.
     */
    @Column(name = "server2_domain")
    private String server2_domain;

    @Column(name = "server2_port", length = 6)
    private String server2_port;

    /**
     * Credentials for the servers, held apart from the account's own username and password.
     */
    @Column(name = "server_username")
    private String server_username;

    @Column(name = "server_password")
    private String server_password;

    /**
     * One-character network status, declared with length 1.
     */
    @Column(name = "net_status", length = 1)
    private String net_status;

    public String macStr;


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

    public void setServer2_port(String server2_port) {
        this.server2_port = server2_port;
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
