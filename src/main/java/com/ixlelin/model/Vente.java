/*
 * Holds one record with strings for id, image, nom, client, date, lieux, the livreur and client
 * numbers, phone and commercial_id, Integer prix, quantite, commission and commissionParrain, and
 * a Boolean pay. It is filled either by the sixteen-argument constructor or by setters after the
 * empty constructor, and getters return the stored values unchanged.
 */
package com.ixlelin.model;

public class Vente {
    private String id;
    private String image;
    private String nom;
    private String client;
    private String date;
    private String lieux;
    private String client_number;
    private String livreur;
    private String livreur_number;
    private String phone;
    private String commercial_id;
    /**
     * prix, quantite, commission and commissionParrain are Integer, so they are null until set,
     * and unboxing a null one throws NullPointerException.
     */
    private Integer prix;
    private Integer quantite;
    private Integer commission;
    private Integer commissionParrain;
    /**
     * pay has three states, true, false and null when unset, and Boolean.TRUE.equals(getPay())
     * treats null as false without throwing.
     */
    private Boolean pay;

    /**
     * Leaves every field null, so each value read later must first be set.
     */
    public Vente(){

    }

    /**
     * Shares many field names with Commande but not its field set or order: it has commercial_id,
     * commission and pay instead of heure, code, nomCode, commercial, localisation and delivery,
     * so values can't be copied between the two by position.
     */
    public Vente(String id, String image, String nom, String client, String date, String lieux, String client_number, String livreur, String livreur_number, String phone, String commercial_id, Integer prix, Integer quantite, Integer commission, Integer commissionParrain, Boolean pay) {
        this.id = id;
        this.image = image;
        this.nom = nom;
        this.client = client;
        this.date = date;
        this.lieux = lieux;
        this.client_number = client_number;
        this.livreur = livreur;
        this.livreur_number = livreur_number;
        this.phone = phone;
        this.commercial_id = commercial_id;
        this.prix = prix;
        this.quantite = quantite;
        this.commission = commission;
        this.commissionParrain = commissionParrain;
        this.pay = pay;
    }

    public String getClient() {
        return client;
    }

    public String getClient_number() {
        return client_number;
    }

    public String getCommercial_id() {
        return commercial_id;
    }

    public Integer getCommission() {
        return commission;
    }

    public Integer getCommissionParrain() {
        return commissionParrain;
    }

    public String getDate() {
        return date;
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

    public String getNom() {
        return nom;
    }

    /**
     * Returns the stored Boolean, which is null when pay was never set.
     */
    public Boolean getPay() {
        return pay;
    }

    public String getPhone() {
        return phone;
    }

    public Integer getPrix() {
        return prix;
    }

    public Integer getQuantite() {
        return quantite;
    }

    /**
     * Setters store arguments as given, with no check for null, empty text or negative amounts.
     */
    public void setClient(String client) {
        this.client = client;
    }

    public void setClient_number(String client_number) {
        this.client_number = client_number;
    }

    public void setCommercial_id(String commercial_id) {
        this.commercial_id = commercial_id;
    }

    public void setCommission(Integer commission) {
        this.commission = commission;
    }

    public void setCommissionParrain(Integer commissionParrain) {
        this.commissionParrain = commissionParrain;
    }

    public void setDate(String date) {
        this.date = date;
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

    public void setNom(String nom) {
        this.nom = nom;
    }

    public void setPay(Boolean pay) {
        this.pay = pay;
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
