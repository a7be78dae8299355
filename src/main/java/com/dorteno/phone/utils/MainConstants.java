/*
 * String constants for the endpoints of one web service, all under a single base path. Most
 * endpoints are the same query path told apart only by the value of the type parameter. The rest
 * are separate pages under that path. Nothing here builds or sends a request.
 */
package com.dorteno.phone.utils;

public class MainConstants {
    public static final String URL_PREFIX = " http://www.phonebook-service.example/mx/?";
    /**
     * Same query as URL_CLASS_TYPE but pinned to the first page through page=1.
     */
    public static final String URL_MAIN = "http://www.phonebook-service.example/mx/?type=class&page=1";
    /**
     * From here through URL_TYPE, and for URL_ACCOUNT and URL_PUBLISH, each value is already a
     * complete query ending in its type value, so any further parameter must be joined with an
     * ampersand.
     */
    public static final String URL_PEOPLE_LIST = "http://www.phonebook-service.example/mx/?type=artlist";
    public static final String URL_PEOPLE_DETAIL = "http://www.phonebook-service.example/mx/?type=art";
    public static final String URL_PEOPLE_TYPE = "http://www.phonebook-service.example/mx/?type=classtxt";
    public static final String URL_CLASS_TYPE = "http://www.phonebook-service.example/mx/?type=class";
    public static final String URL_TEL = "http://www.phonebook-service.example/mx/?type=tellist";
    public static final String URL_DETAIL = "http://www.phonebook-service.example/mx/?type=tel";
    public static final String URL_SEARCH= "http://www.phonebook-service.example/mx/?type=searchlist";
    public static final String URL_TYPE = "http://www.phonebook-service.example/mx/?type=taglist";
    /**
     * URL_ADD, URL_HELP, URL_ABOUT, URL_MORE and PUSH_URL name separate pages under the base path
     * rather than a type value on the shared query.
     */
    public static final String URL_ADD = "http://www.phonebook-service.example/mx/addshop.asp";
    public static final String URL_ACCOUNT = "http://www.phonebook-service.example/mx/?type=savetel";
    public static final String URL_PUBLISH = "http://www.phonebook-service.example/mx/?type=bmxxsave";
    public static final String URL_HELP="http://www.phonebook-service.example/mx/help.asp";
    public static final String URL_ABOUT = "http://www.phonebook-service.example/mx/about.asp";
    public static final String URL_MORE = "http://www.phonebook-service.example/mx/post.asp";
    public static final String PUSH_URL = "http://www.phonebook-service.example/mx/ts.asp";
}
