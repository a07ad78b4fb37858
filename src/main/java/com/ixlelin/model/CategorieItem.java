package com.ixlelin.model;

/**
 * Popular category tile on Home: a drawable id and a name.
 */
public class CategorieItem {
    private int image;
    private String nom;

    public CategorieItem(int image, String nom) {
        this.image = image;
        this.nom = nom;
    }

    public int getImage() {
        return image;
    }

    public String getNom() {
        return nom;
    }
}
