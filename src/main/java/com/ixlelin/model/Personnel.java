/*
 * Holds a record of String fields (phone, password, pays, nom, type, the code and nomCode pair,
 * payement, origin and two gCommercial values) plus an Integer money. It is built either all at
 * once by the twelve-argument constructor or field by field through setters after the empty
 * constructor. Getters and setters pass values through unchanged, with no validation or defaults.
 */
package com.ixlelin.model;

public class Personnel {
    private String phone;
    private String password;
    private String pays;
    private String nom;
    private String type;
    private String code;
    private String nomCode;
    private String payement;
    private String origin;
    private String gCommercialUid;
    private String gCommercialCode;
    /**
     * money is an Integer, so it is null until set and must be checked before being unboxed, for
     * example before adding it to another amount.
     */
    private Integer money;

    public Personnel(){

    }

    /**
     * Eleven String parameters in a row mean a swapped pair, such as code and nomCode, still
     * compiles, so call sites must keep this exact order.
     */
    public Personnel(String phone, String password, String pays, String nom, String type, String code, String nomCode, String payement, String origin, String gCommercialUid, String gCommercialCode, Integer money) {
        this.phone = phone;
        this.password = password;
        this.pays = pays;
        this.nom = nom;
        this.type = type;
        this.code = code;
        this.nomCode = nomCode;
        this.payement = payement;
        this.origin = origin;
        this.gCommercialUid = gCommercialUid;
        this.gCommercialCode = gCommercialCode;
        this.money = money;
    }

    public String getCode() {
        return code;
    }

    public Integer getMoney() {
        return money;
    }

    public String getNom() {
        return nom;
    }

    public String getNomCode() {
        return nomCode;
    }

    public String getOrigin() {
        return origin;
    }

    public String getPassword() {
        return password;
    }

    public String getPayement() {
        return payement;
    }

    public String getPays() {
        return pays;
    }

    public String getPhone() {
        return phone;
    }

    public String getType() {
        return type;
    }

    /**
     * These accessors keep the lower-case g after get and set to match the fields gCommercialCode
     * and gCommercialUid, and renaming them changes the property names that JavaBeans-style
     * introspection derives.
     */
    public String getgCommercialCode() {
        return gCommercialCode;
    }

    public String getgCommercialUid() {
        return gCommercialUid;
    }

    /**
     * Setters overwrite without checks, so empty or null values are stored as given.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public void setMoney(Integer money) {
        this.money = money;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public void setNomCode(String nomCode) {
        this.nomCode = nomCode;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPayement(String payement) {
        this.payement = payement;
    }

    public void setPays(String pays) {
        this.pays = pays;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setgCommercialCode(String gCommercialCode) {
        this.gCommercialCode = gCommercialCode;
    }

    public void setgCommercialUid(String gCommercialUid) {
        this.gCommercialUid = gCommercialUid;
    }
}
