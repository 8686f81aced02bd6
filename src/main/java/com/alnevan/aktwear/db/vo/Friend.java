/*
 * Describes one row of the Friend table, pairing a user ID with a friend ID and a status held as
 * text. It also defines FriendStatus, which ties four relationship states to the integer codes 0
 * to 3. The class does not convert between the Status string and the enum; callers must do that
 * themselves.
 */
package com.alnevan.aktwear.db.vo;

import com.syderel.annotation.Column;
import com.syderel.annotation.Id;
import com.syderel.annotation.Table;

@Table(name = Friend.TABLE_NAME)
public class Friend {

    public static final String TABLE_NAME = "Friend";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_USER_ID = "userID";
    public static final String COLUMN_FRIEND_ID = "friendID";
    public static final String COLUMN_STATUS = "Status";

    @Id
    @Column(name = COLUMN_ID)
    private int id;
    @Column(name = COLUMN_USER_ID)
    private String UserID;
    @Column(name = COLUMN_FRIEND_ID)
    private String FriendID;
    @Column(name = COLUMN_STATUS)
    private String Status;

    /**
     * Each constant carries its code in value, and getStatus maps a code back. The codes in the
     * constructor calls and in the switch must match.
     */
    public static enum FriendStatus{
        REJECT(0), INVITE(1), BE_INVITE(2), DONE(3);

        private Integer value;

        FriendStatus(int value) {
            this.value = value;
        }

        /**
         * 0 to 3 map to a constant. Any other value returns null, so callers must check for null.
         */
        public static FriendStatus getStatus(int value){
            switch (value) {
                case 0:
                    return REJECT;
                case 1:
                    return INVITE;
                case 2:
                    return BE_INVITE;
                case 3:
                    return DONE;
            }
            return null;
        }

        public int getValue() {
            return value;
        }

        @Override
        public String toString() {
            return "Status{" +
                    "value=" + value +
                    '}';
        }
    }

    public Friend() {}

    /**
     * Leaves id at 0 until setId is called, the same as the no-argument constructor.
     */
    public Friend(String userID, String friendID, String status) {
        UserID = userID;
        FriendID = friendID;
        Status = status;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public String getFriendID() {
        return FriendID;
    }

    public void setFriendID(String friendID) {
        FriendID = friendID;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    @Override
    public String toString() {
        return "Friend{" +
                ", UserID=" + UserID +
                ", FriendID=" + FriendID +
                ", Status=" + Status +
                '}';
    }
}
