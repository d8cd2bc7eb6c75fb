/*
 * Holder pairing an int category id with its category text, each behind a getter and setter.
 */
package com.dravitia.prayertimes.models;

public class RamadanSmsCategory {

    private int CatID;
    private String Category;

    public int getCatID() {
        return CatID;
    }

    /**
     * The parameter has the same name as the field, so this. is required; without it the parameter
     * would be assigned to itself.
     */
    public void setCatID(int CatID) {
        this.CatID = CatID;
    }

    public String getCategory() {
        return Category;
    }

    public void setCategory(String Category) {
        this.Category = Category;
    }
}
