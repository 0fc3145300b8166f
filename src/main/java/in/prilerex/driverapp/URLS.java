/*
 * Relative endpoint paths that TrackerService appends to domains stored in preferences.
 */
package in.prilerex.driverapp;

class URLS {

    static String POST_POLLING_DATA = "sendpollingdata";

    static String E_GARUDA_POLLING_DATA_ENDPOINT = "pollingdata-insert";


}
