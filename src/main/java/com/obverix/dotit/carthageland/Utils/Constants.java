/*
 * Holds the app's shared constants: the club server's endpoint addresses, two fixed ticket page
 * addresses, and nested groups of keys, limits and codes. Each endpoint string is built once,
 * during static initialization, by appending a path to serverUrl or to baseUrl. All API addresses
 * therefore follow the server value that was in effect when this class was first loaded. The
 * nested Parameters, Sites and Categories classes hold only compile-time constants.
 */
package com.obverix.dotit.carthageland.Utils;

public class Constants {

    /**
     * The club server's address; the JVM system property "club.server" points it elsewhere.
     */
    public static String serverUrl = System.getProperty("club.server", "https://club.park.example/");
    /**
     * No separator is added here, so serverUrl must end in "/" for the paths to join. The default
     * value does. For a server value S ending in "/", this gives S + "api/", and loginUrl below
     * becomes S + "api/login".
     */
    public static String baseUrl = serverUrl+"api/";
    /**
     * Images are addressed from the bare server root, not from the "api/" root.
     */
    public static String baseImageUrl =serverUrl;
    public static String parcsImagesUrl = serverUrl+"uploads/img/parcs/";
    public static String poiImmagesUrl = serverUrl+"uploads/img/poi/";

    /**
     * Every endpoint below copies its concatenation once, when the class is initialized. Assigning
     * a new serverUrl or baseUrl later leaves these strings unchanged; only setting the system
     * property before first use moves them all.
     */
    public static String loginUrl = baseUrl+"login";
    public static String subscribeUrl = baseUrl+"register";
    public static String soldeWithEmailUrl = baseUrl+"soldeWithEmail";
    public static String promotionsUrl = baseUrl+"listeCadeauxOffres";
    public static String profilInfosUrl = baseUrl+"profilInformatins";
    public static String govUrl = baseUrl+"getGovernorates";
    public static String govUrlAlg = baseUrl+"algeriaGovernorates";
    public static String countriesUrl = baseUrl+"getAllCountries";
    public static String zipCodesUrl = baseUrl+"getZipCodeByGovernorate";
    public static String zipCodesUrlAlg = baseUrl+"algeriaZipCode";
    public static String sendMessageUrl = baseUrl+"envoiMessage";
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
    public static String clientUsersUrl = baseUrl+"getClientUsers";
    public static String delUsersUrl = baseUrl+"delClientUsers";
    public static String sendLinkUrl = baseUrl+"emailSendLink";
    public static String setClientUsers = baseUrl+"setClientUsers";


    /**
     * These two addresses are not built from serverUrl, so changing the server property does not
     * move them.
     */
    public static String cvHammametXebsiteUrl="https://hammamet.tickets.example/index.php?cmd=tickets&action=step1&frs=20";
    public static String cvTunisWebsiteUrl="https://tunis.tickets.example/index.php?cmd=tickets&action=step1&frs=19";

    /**
     * String keys, size limits and choice codes shared across screens. Each is a static final
     * compile-time constant, so the compiler copies its value into the code that uses it. After
     * changing a value here, that code must be rebuilt too.
     */
    public class Parameters {
        public static final String CL_TUNIS = "CLTunis";
        public static final String CL_HAMMAMET = "CLHammamet";
        public static final String DETAILS_PARAM = "details";
        public static final String TITLE_PARAM = "title";
        public static final String SOURCE_PARAM = "source";
        public static final String RESTAURANTS_PARAM = "RESTAURANT";
        public static final String ID_PARAM = "looId";
        public static final String LOTTERY_RESPONSE = "lottery_response";
        public static final String HAMMAMET_Parcs = "hammamet_parcs";
        public static final String HAMMAMET_POIs = "hammamet_pois";
        public static final String HAMMAMET_Restaurants = "hammamet_restaurants";
        public static final String TUNIS_Parcs = "tunis_parcs";
        public static final String TUNIS_POIs = "pois";
        public static final String TUNIS_Restaurants = "tunis_restaurants";
        public static final String LAST_WINNERS_PARAM = "last-winners";
        /**
         * Four distinct codes, 0 to 3, for the camera, gallery, delete and cancel choices. Code
         * that tells the choices apart by value depends on them staying distinct.
         */
        public static final int CAMERA_SELECTED = 0;
        public static final int GALLERY_SELECTED = 1;
        public static final int DELETE_SELECTED = 2;
        public static final int CANCEL_SELECTED = 3;
        public static final String DELETE_PHOTO ="delete_image";
        public static final String DELETE_IMAGE_VALUE ="deleted";
        public static final String LAST_NAME = "last_name";
        public static final String FIRST_NAME = "first_name";
        public static final String EMAIL = "email";
        public static final String WEB_FIELD_PHOTO = "profile_image";
        public static final String MULTIPART = "multipart/form-data";
        public static final String END_POINT = "end_point";
        public static final String SUCCESS = "success";
        /**
         * A SimpleDateFormat-style pattern: four-digit year, two-digit month and day, and a
         * 24-hour clock with seconds.
         */
        public static final String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";

        public static final String PUSH_DATA_MESSAGE = "push_data_message";
        public static final String PUSH_DATA_type = "push_data_type";
        /**
         * Regular expression that matches a string made only of whitespace characters, or with no
         * characters at all. "  " matches; " a " does not.
         */
        public static final String WHITE_SPACE = "^\\s*$";
        /**
         * Together with MIN_PASSWORD_SIZE below, this sets the password length bounds of 6 and 25.
         */
        public static final int MAX_PASSWORD_SIZE = 25;
        public static final int MIN_PASSWORD_SIZE = 6;
        public static final int MAX_EMAIL_SIZE = 50;
        public static final int MAX_CODE_SIZE = 40;
        public static final String AVAILABLE_WINNINGS_PARAM = "available_winnings";
        /**
         * These flags are strings, not booleans, so compare them with equals rather than ==.
         */
        public static final String RULES_SELECTED ="1";
        public static final String RULES_NOT_SELECTED ="0";
        public static final String CGU_FROM_MENU ="menu";
        public static final String CGU_FROM_SINGUP ="sing_up";
        public static final String SELECTED_GIFT = "selected_gift";
        public static final int MAX_LINE_COUNT = 5;
        public static final int MAX_GRID_NUMBERS_COUNT = 25;
        public static final int MAX_GRID_COUNT = 5;
        public static final int WINNER_INDEX = 1;
        public static final int MAX_NUMBERS = 45;
        public static final int MAX_PROGRESS = 61;
        public static final int LIVE_TAG = 0;
        public static final int REPLAY_TAG = 1;
        public static final int DEFAULT_CREDIT_VALUE = 1 ;
        public static final int BARCODE_IMAGE_HEIGHT = 400;
        public static final int BARCODE_IMAGE_WIDTH = 600;

        public static final String CHOSEN_GRID = "chosen_grid";
        public static final String DRAW_STATE_TAG = "draw_state_tag";


        public static final float HEADER_BING_RATION = 0.085F;

        public static final int MAX_VALUES_ADAPTER = 10000;

    }

    /**
     * Site names kept as plain strings. Use the constants rather than retyping the text, because a
     * match depends on the exact spelling and case.
     */
    public class Sites{
        public static final String HHAMMAMET_PARAM = "Hammamet";
        public static final String TUNIS_PARAM = "Tunis";

    }

    /**
     * Category filter values are compared as text, so basics_filter is the one-character string
     * "6", not a number.
     */
    public class Categories{
        public static final String restaurants_filter = "Restaurants";
        public static final String counters_filter = "Kiosques";
        public static final String kiosque_filter = "Guichets";
        public static final String attractions_filter = "Attractions";
        public static final String toilets_filter = "WC";
        public static final String basics_filter = "6";

    }
}
