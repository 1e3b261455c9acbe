package com.welbetec.dota2matcheshistoryapp.bean;

/**
 * A hero of heroes.json. The name is the asset name: heroes/<name>.png.
 */
public class Hero {
    private int id;
    private String name;
    private String localizedName;

    public Hero(int id, String name, String localizedName) {
        this.id = id;
        this.name = name;
        this.localizedName = localizedName;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLocalizedName() {
        return localizedName;
    }
}
