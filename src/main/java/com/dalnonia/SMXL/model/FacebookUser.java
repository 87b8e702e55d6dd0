/*
 * Holds a user's name and id plus a friend flag that can be changed after construction. Equality
 * looks at the id alone. Ordering puts non-friends before friends and then sorts by name.
 */
package com.dalnonia.SMXL.model;

import android.support.annotation.NonNull;

public class FacebookUser implements Comparable<FacebookUser> {
    private String name;
    private String id;

    public FacebookUser(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public void setFriend(boolean friend) {
        isFriend = friend;
    }

    private boolean isFriend;

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    /**
     * Two users are equal when their ids match or both ids are null. The name and the friend flag
     * play no part.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FacebookUser that = (FacebookUser) o;
        return id != null ? id.equals(that.id) : that.id == null;
    }

    /**
     * Example: a friend compared with a non-friend returns 1, so non-friends come first. Within
     * the same group, names use case-sensitive String order, and a null name on this side throws
     * NullPointerException.
     */
    @Override
    public int compareTo(@NonNull FacebookUser facebookUser) {
        if(isFriend != facebookUser.isFriend){
            return isFriend ? 1 : -1;
        } else {
            return name.compareTo(facebookUser.getName());
        }
    }

    @Override
    public String toString() {
        return "FacebookUser{" +
                "name='" + name + '\'' +
                ", id='" + id + '\'' +
                ", isFriend=" + isFriend +
                '}';
    }
}
