package com.dalnonia.SMXL.model;

/**
 * One user as shown in the friend lists: names, avatar URL and user id.
 */
public class ProfileItem {
    private String firstName;
    private String lastName;
    private String avatar;
    private int id;

    public ProfileItem(String firstName, String lastName, String avatar, int id) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.avatar = avatar;
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getId() {
        return id;
    }
}
