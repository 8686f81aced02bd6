/*
 * Carries one command message as a code string plus optional status and parameter objects, and
 * serializes itself to JSON through Gson. Each constructor sets only the parts a message needs and
 * leaves the rest null. Parsing goes through Gson.fromJson on the class, as main shows, because
 * jsonToMsg returns null.
 */
package com.alnevan.aktwear.db.vo;

import com.google.gson.Gson;

/**
 * 通讯指令
 */
public class Command implements MSG {
    private String command;
    private Status status;
    private Parameter parameter;

    public Command(String command, Status status, Parameter parameter) {
        this.command = command;
        this.status = status;
        this.parameter = parameter;
    }

    public Command(String command, Status status) {
        this.command = command;
        this.status = status;
    }

    public Command(String command, Parameter parameter) {
        this.command = command;
        this.parameter = parameter;
    }

    public Command(String command) {
        this.command = command;
    }

    public Command() {
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Parameter getParameter() {
        return parameter;
    }

    public void setParameter(Parameter parameter) {
        this.parameter = parameter;
    }

    /**
     * Gson omits null fields by default, so a message built without a status or parameter has no
     * such keys in its JSON.
     */
    @Override
    public String msgToJson() {
        return new Gson().toJson(this);
    }

    @Override
    public MSG jsonToMsg(String Json) {
        return null;
    }

    @Override
    public String toString() {
        return "Command{" +
                "command='" + command + '\'' +
                ", status=" + status +
                ", parameter=" + parameter +
                '}';
    }

    /**
     * Parses a sample JSON string into a Command and prints the user from its parameter. This
     * throws NullPointerException if the JSON has no parameter key.
     */
    public static void main(String[] args){
        String gsonStr =  "{\"command\":\"001_001_8\",\"status\":{\"code\":\"99999\",\"comment\":\"login success\"},\"parameter\":{\"user\":{\"UserID\":9,\"email\":\"tester@mail.example\",\"name\":\"tester\",\"gender\":0,\"birthday\":\"七月 21, 2015\",\"height\":0,\"weight\":0}}}";

        Command command =  new Gson().fromJson(gsonStr, Command.class);
        System.out.println(command.getParameter().getUser());


    }
}
