package com.velmebex.dentalassistant.servercommunication;

/**
 * Fields are instance members, not static, so reading any value needs a ServerConfig object.
 */
public class ServerConfig {
    //Server Address, or the one that the system property dentalassistant.server names
    public final String SERVER_ADDRESS = System.getProperty("dentalassistant.server", "http://www.vendor.example/asnan/");

    //PHP Pages
    public final String PHP_PARSE_PAGE = "parse.php";
    public final String PHP_SUPPORT_EMAIL_PAGE = "emailus.php";
    public final String PHP_IS_AVAILABLE_PAGE = "isavailable.php";

    //Email addresses
    public final String SUPPORT_EMAIL = "support@vendor.example";
    public final String SALES_EMAIL = "sales@vendor.example";
    public final String INFO_EMAIL = "info@vendor.example";

}
