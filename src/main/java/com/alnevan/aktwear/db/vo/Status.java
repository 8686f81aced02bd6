/*
 * Describes an operation result as a string code plus a comment, and lists the known codes in the
 * Code enum. In each code the first four digits name a group (general, account, friends) and the
 * last four pick the case. Callers build a Status from a code's string, and can map a Code to a
 * default comment through statusAndComment.
 */
package com.alnevan.aktwear.db.vo;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * 返回状态。
 *
 */
public class Status {

    public static enum  Code{
        SUCCESS("0000_0000"),
        FAILED("0000_0001"),
        //Account
        ACCOUNT_PASSWORD_ERR("0001_0001"),
        ACCOUNT_DUPLICATE_PHONE("0001_0002"),
        ACCOUNT_INVALID_PHONE("0001_0003"),
        ACCOUNT_EMAIL_ERR("0001_0004"),
        ACCOUNT_EMAIL_EXIST("0001_0005"),
        //Friends
        FRIEND_NOT_EXIST("0002_0001"),
        FRIEND_ALREADY_EXIST("0002_0002"),
        FRIEND_INVITE_ERR_NO_SELF("0002_0003"),
        FRIEND_ID_LOST("0002_0004"),
        FRIEND_NO_PERMISSION("0002_0005"),

        ;

        private String code;
        Code(String code){
            this.code=code;
        }

        public String getCode(){
            return code;
        }

        /**
         * Scans every value in turn. An unknown or null code returns null, so callers must check
         * the result.
         */
        public static Code getInstance(String code){
            for(Code c : Code.values()){
                // Calls equals on the stored code, so a null argument matches nothing; e.g.
                // "0001_0002" returns ACCOUNT_DUPLICATE_PHONE.
                if(c.getCode().equals(code))
                    return c;
            }
            return null;
        }

    }

    private String code;
    private String comment;

    /**
     * Public and mutable; only SUCCESS and FAILED get entries, so lookups of other codes return
     * null.
     */
    public static Map<Code,String> statusAndComment = new HashMap<Code, String>();
    static {
        statusAndComment.put(Code.FAILED,"failed");
        statusAndComment.put(Code.SUCCESS,"success");
    }

    /**
     * Takes the raw code string, not a Code, so nothing checks that it names a known value.
     */
    public Status(String code,String comment){
        super();
        this.code=code;
        this.comment=comment;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    public String toString() {
        return "Status{" +
                "code='" + code + '\'' +
                ", comment='" + comment + '\'' +
                '}';
    }
}
