/*
 * A contract for messages that convert to and from JSON text.
 */
package com.alnevan.aktwear.db.vo;

public interface MSG {

    MSG jsonToMsg(String json);
    String msgToJson();
}
