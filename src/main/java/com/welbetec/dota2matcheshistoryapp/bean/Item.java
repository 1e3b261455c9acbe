/*
 * Holds one item entry: an internal name, a numeric id, a recipe flag and a display name, all
 * fixed at construction and read through getters.
 */
package com.welbetec.dota2matcheshistoryapp.bean;

public class Item {
    private String name;
    private int id;
    private boolean recipe;
    private String localizedName;

    public Item(String name, int id, boolean recipe, String localizedName) {
        this.name = name;
        this.id = id;
        this.recipe = recipe;
        this.localizedName = localizedName;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public boolean isRecipe() {
        return recipe;
    }

    public String getLocalizedName() {
        return localizedName;
    }
}
