/*
 * Extends Produit with a quantite, a selected taille and couleur, and a separate Produit
 * reference, so it carries product fields both through inheritance and through produit. It is
 * Serializable through Produit, and its produit field is a Produit, which is Serializable as well.
 */
package com.ixlelin.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Panier extends Produit implements Serializable {
    private String tailleSelect;
    private String couleurSelect;
    private Integer quantite;
    private Produit produit;

    public Panier(){

    }

    /**
     * Fills only quantite and produit, leaving the inherited fields null, so product data must be
     * read through getProduit().
     */
    public Panier(Integer quantite, Produit produit) {
        this.quantite = quantite;
        this.produit = produit;
    }

    /**
     * Parameter order differs from Produit's, with quantite and produit placed between categorie
     * and couleur. The inherited fields and produit are stored separately, so they can hold
     * different values, while tailleSelect and couleurSelect stay null.
     */
    public Panier(String id, String nom, String image, String image2, String image3, String thumb, String thumb2, String description, String videoUrl, Integer prix, Integer promo, Integer commission, Integer commissionParrain, ArrayList<String> categorie, Integer quantite, Produit produit, ArrayList<String> couleur, ArrayList<String> taille, Boolean flyer) {
        super(id, nom, image, image2, image3, thumb, thumb2, description, videoUrl, prix, promo, commission, commissionParrain, categorie, couleur, taille, flyer);
        this.quantite = quantite;
        this.produit = produit;
    }

    public String getCouleurSelect() {
        return couleurSelect;
    }

    public Produit getProduit() {
        return produit;
    }

    public Integer getQuantite() {
        return quantite;
    }

    public String getTailleSelect() {
        return tailleSelect;
    }

    public void setCouleurSelect(String couleurSelect) {
        this.couleurSelect = couleurSelect;
    }

    public void setProduit(Produit produit) {
        this.produit = produit;
    }

    public void setQuantite(Integer quantite) {
        this.quantite = quantite;
    }

    public void setTailleSelect(String tailleSelect) {
        this.tailleSelect = tailleSelect;
    }

}
