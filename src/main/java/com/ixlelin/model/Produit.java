/*
 * Holds one product's data: nom, description, three image and two thumb strings, a videoUrl,
 * Integer prix, promo, commission and commissionParrain, lists of categorie, couleur and taille
 * strings, and a Boolean flyer. It implements Serializable, so instances and Panier, which extends
 * it, can go through Java serialization, and its ArrayList fields are serializable too. Fields are
 * filled by the seventeen-argument constructor or by setters after the empty one.
 */
package com.ixlelin.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Produit implements Serializable {
    private String id;
    private String nom;
    private String image;
    private String image2;
    private String image3;
    private String thumb;
    private String thumb2;
    private String description;
    private String videoUrl;
    /**
     * Numeric fields are Integer, so each may be null and must be checked before unboxing into int
     * arithmetic.
     */
    private Integer prix;
    private Integer promo;
    private Integer commission;
    private Integer commissionParrain;
    private ArrayList<String> categorie;
    private ArrayList<String> couleur;
    private ArrayList<String> taille;
    private Boolean flyer;

    /**
     * Leaves all fields null, including the three lists, so getCategorie, getCouleur and getTaille
     * return null rather than empty lists until they are set.
     */
    public Produit(){

    }

    public Produit(String id, String nom, String image, String image2, String image3, String thumb, String thumb2, String description, String videoUrl, Integer prix, Integer promo, Integer commission, Integer commissionParrain, ArrayList<String> categorie, ArrayList<String> couleur, ArrayList<String> taille, Boolean flyer) {
        this.id = id;
        this.nom = nom;
        this.image = image;
        this.image2 = image2;
        this.image3 = image3;
        this.thumb = thumb;
        this.thumb2 = thumb2;
        this.description = description;
        this.videoUrl = videoUrl;
        this.prix = prix;
        this.promo = promo;
        this.commission = commission;
        this.commissionParrain = commissionParrain;
        // The lists are stored by reference, not copied, so later changes to the caller's list
        // show up in this product.
        this.categorie = categorie;
        this.couleur = couleur;
        this.taille = taille;
        this.flyer = flyer;
    }

    /**
     * Returns the stored list itself, so adding to or clearing it changes this product's categorie
     * values.
     */
    public ArrayList<String> getCategorie() {
        return categorie;
    }

    public Integer getCommission() {
        return commission;
    }

    public Integer getCommissionParrain() {
        return commissionParrain;
    }

    public ArrayList<String> getCouleur() {
        return couleur;
    }

    public String getDescription() {
        return description;
    }

    /**
     * flyer may be null, so an unboxed test such as if (getFlyer()) throws when it was never set.
     */
    public Boolean getFlyer() {
        return flyer;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getImage2() {
        return image2;
    }

    public String getImage3() {
        return image3;
    }

    public String getNom() {
        return nom;
    }

    public Integer getPrix() {
        return prix;
    }

    public Integer getPromo() {
        return promo;
    }

    public ArrayList<String> getTaille() {
        return taille;
    }

    public String getThumb() {
        return thumb;
    }

    public String getThumb2() {
        return thumb2;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * Setters replace the field with the given reference or null, without copying or checking.
     */
    public void setCategorie(ArrayList<String> categorie) {
        this.categorie = categorie;
    }

    public void setCommission(Integer commission) {
        this.commission = commission;
    }

    public void setCommissionParrain(Integer commissionParrain) {
        this.commissionParrain = commissionParrain;
    }

    public void setCouleur(ArrayList<String> couleur) {
        this.couleur = couleur;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFlyer(Boolean flyer) {
        this.flyer = flyer;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImage2(String image2) {
        this.image2 = image2;
    }

    public void setImage3(String image3) {
        this.image3 = image3;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public void setPrix(Integer prix) {
        this.prix = prix;
    }

    public void setPromo(Integer promo) {
        this.promo = promo;
    }

    public void setTaille(ArrayList<String> taille) {
        this.taille = taille;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setThumb2(String thumb2) {
        this.thumb2 = thumb2;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
