// Stand-in for the Box Android SDK's BoxUser: the signed-in account's id, name and login.
package com.box.androidsdk.content.models;

public class BoxUser implements java.io.Serializable {
    private final String id;
    private final String name;
    private final String login;

    public BoxUser(String id, String name, String login) {
        this.id = id;
        this.name = name;
        this.login = login;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogin() {
        return login;
    }
}
