/*
 * Plain data record of a category with an id, a display name and an int icon, filled by a
 * constructor or, after the empty one, by setters.
 */
package com.ixlelin.model;

public class Categorie {
    private String id;
    private String nom;
    private int icon;
    /**
     * Leaves every field at its default: null id and nom, and icon 0.
     */
    public Categorie(){

    }

    public Categorie(String id, String nom) {
        this.id = id;
        this.nom = nom;
        this.icon = icon;
    }

    public Categorie(String id, String nom, int icon) {
        this.id = id;
        this.nom = nom;
        this.icon = icon;
    }

    public int getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getNom() {
        return nom;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }
}
