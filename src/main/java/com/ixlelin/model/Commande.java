/*
 * Holds one order record as plain fields such as nom, client, livreur, lieux, code and commercial,
 * with prix, quantite and commissionParrain as nullable Integer and delivery as a nullable
 * Boolean. Values are set either all at once through the full constructor or one by one through
 * setters after the empty constructor, then read back through matching getters. Nothing is
 * validated or derived, and every getter returns exactly what was last stored.
 */
package com.ixlelin.model;

public class Commande {
    private String id;
    private String image;
    private String nom;
    private String client;
    private String date;
    private String heure;
    private String lieux;
    private String client_number;
    private String livreur;
    private String livreur_number;
    private String phone;
    private String code;
    private String nomCode;
    private String commercial;
    private String localisation;
    /**
     * prix, quantite and commissionParrain are Integer rather than int, so they are null when
     * unset, and unboxing them in int arithmetic then throws NullPointerException.
     */
    private Integer prix;
    private Integer quantite;
    private Integer commissionParrain;
    /**
     * delivery stays null until set, so a plain if (getDelivery()) throws NullPointerException for
     * an order that never received it.
     */
    private Boolean delivery;

    /**
     * Leaves every field null, so a caller must set each field it later reads.
     */
    public Commande(){

    }

    /**
     * Arguments map one to one onto fields in declaration order, with 15 String and 4 wrapper
     * parameters, so swapping two neighbouring Strings such as client and client_number still
     * compiles.
     */
    public Commande(String id, String image, String nom, String client, String date, String heure, String lieux, String client_number, String livreur, String livreur_number, String phone, String code, String nomCode, String commercial, String localisation, Integer prix, Integer quantite, Integer commissionParrain, Boolean delivery) {
        this.id = id;
        this.image = image;
        this.nom = nom;
        this.client = client;
        this.date = date;
        this.heure = heure;
        this.lieux = lieux;
        this.client_number = client_number;
        this.livreur = livreur;
        this.livreur_number = livreur_number;
        this.phone = phone;
        this.code = code;
        this.nomCode = nomCode;
        this.commercial = commercial;
        this.localisation = localisation;
        this.prix = prix;
        this.quantite = quantite;
        this.commissionParrain = commissionParrain;
        this.delivery = delivery;
    }

    public String getClient() {
        return client;
    }

    public String getClient_number() {
        return client_number;
    }

    public String getCode() {
        return code;
    }

    public String getCommercial() {
        return commercial;
    }

    public Integer getCommissionParrain() {
        return commissionParrain;
    }

    public String getDate() {
        return date;
    }

    public Boolean getDelivery() {
        return delivery;
    }

    public String getHeure() {
        return heure;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getLieux() {
        return lieux;
    }

    public String getLivreur() {
        return livreur;
    }

    public String getLivreur_number() {
        return livreur_number;
    }

    public String getLocalisation() {
        return localisation;
    }

    public String getNom() {
        return nom;
    }

    public String getNomCode() {
        return nomCode;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * getPrix and getQuantite return the stored objects with no default, so an order built with
     * the empty constructor and never given them returns null.
     */
    public Integer getPrix() {
        return prix;
    }

    public Integer getQuantite() {
        return quantite;
    }

    /**
     * Setters store the value with no checks, so null, empty strings and negative numbers are all
     * kept as given.
     */
    public void setClient(String client) {
        this.client = client;
    }

    public void setClient_number(String client_number) {
        this.client_number = client_number;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCommercial(String commercial) {
        this.commercial = commercial;
    }

    public void setCommissionParrain(Integer commissionParrain) {
        this.commissionParrain = commissionParrain;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDelivery(Boolean delivery) {
        this.delivery = delivery;
    }

    public void setHeure(String heure) {
        this.heure = heure;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLieux(String lieux) {
        this.lieux = lieux;
    }

    public void setLivreur(String livreur) {
        this.livreur = livreur;
    }

    public void setLivreur_number(String livreur_number) {
        this.livreur_number = livreur_number;
    }

    public void setLocalisation(String localisation) {
        this.localisation = localisation;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public void setNomCode(String nomCode) {
        this.nomCode = nomCode;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPrix(Integer prix) {
        this.prix = prix;
    }

    public void setQuantite(Integer quantite) {
        this.quantite = quantite;
    }
}
