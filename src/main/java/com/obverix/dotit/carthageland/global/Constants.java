/*
 * Endpoint URLs for the backend API, each formed by appending a path to one base URL when the
 * class is initialised.
 */
package com.obverix.dotit.carthageland.global;

public class Constants {
    /**
     * Every URL below is concatenated from this value at class initialisation, so moving to
     * another host means editing this one string. The URL fields are public and not final, so any
     * caller can reassign them at runtime.
     */
    private static String baseUrl = "https://app-backend.example/api/";

    public static String loginUrl = baseUrl+"login";
    public static String subscribeUrl = baseUrl+"register";

    public static String soldeWithEmailUrl= baseUrl+"soldeWithEmail";
    public static String promotionsUrl =baseUrl+"listeCadeauxOffres";
    public static String profilInfosUrl =baseUrl+"profilInformatins";
    public static String govUrl = baseUrl+"getGovernorates";
    public static String countriesUrl =baseUrl+"getAllCountries";
    public static String zipCodesUrl = baseUrl+"getZipCodeByGovernorate";
    public static String sendMessageUrl =baseUrl+"envoiMessage";
    public static String subjectsUrl = baseUrl+"listeSubjects";
    public static String historiqueUrl = baseUrl+"historiqueAchat";
    public static String historiqueVoucherUrl = baseUrl+"historiqueVoucher";
    public static String historiqueVBoutiqueUrl = baseUrl+"historiqueVoucherBoutique";
    public static String pointsConfigUrl = baseUrl+"getPointsConfig";
    public static String listeParrainageUrl = baseUrl+"listeParrainage";
    public static String messagesUrl = baseUrl+"boiteMessagerie";
    public static String assignCarteUrl = baseUrl+"assigneCarte";
    public static String parrainerUrl = baseUrl+"parrainerquelquUn";
    public static String editProfilUrl = baseUrl+"updateClient";
    public static String convPtsUrl = baseUrl+"voucherPointsConvert";

}
