/*
 * Holds a player's profile fields: an id, a persona name and two avatar strings. Every field has a
 * setter, so each can be replaced after construction. The class is Serializable with a fixed
 * version id.
 */
package com.welbetec.dota2matcheshistoryapp.bean;

import java.io.Serializable;

public class PlayerProfile implements Serializable {
    /**
     * Checked on deserialization. Changing it makes previously serialized profiles fail to load
     * with InvalidClassException, even if the fields are unchanged.
     */
    private static final long serialVersionUID = -7215106942020448760L;
    private String id;
    private String personaName;
    private String avatar;
    private String avatarFull;

    public PlayerProfile(String id, String personaName, String avatar, String avatarFull) {
        this.id = id;
        this.personaName = personaName;
        this.avatar = avatar;
        this.avatarFull = avatarFull;
    }

    public String getid() {
        return id;
    }

    public String getPersonaName() {
        return personaName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAvatarFull() {
        return avatarFull;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setAvatarFull(String avatarFull) {
        this.avatarFull = avatarFull;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPersonaName(String personaName) {
        this.personaName = personaName;
    }

    @Override
    public String toString() {
        // The avatar strings and persona name are printed inside single quotes, and a null field
        // shows as 'null'.
        return "PlayerProfile{" +
                "avatar='" + avatar + '\'' +
                ", id='" + id + '\'' +
                ", personaName='" + personaName + '\'' +
                ", avatarFull='" + avatarFull + '\'' +
                '}';
    }
}
