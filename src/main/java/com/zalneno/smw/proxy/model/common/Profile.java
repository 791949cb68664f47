/*
 * Data holder for a profile: name and avatar are marked required and bio is optional. Every setter
 * stores its argument as is and every getter returns it, with no checks.
 */
package com.zalneno.smw.proxy.model.common;

import android.support.annotation.NonNull;

public class Profile {

    @NonNull
    private String name;

    @NonNull
    private String avatar;

    private String bio;

    @NonNull
    public String getName() {
        return name;
    }

    public void setName(@NonNull String name) {
        this.name = name;
    }

    @NonNull
    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(@NonNull String avatar) {
        this.avatar = avatar;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }
}
