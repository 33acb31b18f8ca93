/*
 * Holds shared constants for the app: the local broadcast action, preference file names and keys,
 * the REST endpoint URLs and an email pattern. Endpoint URLs are built once, when the class is
 * first loaded, by appending each endpoint name to BASE_URL, which comes from the
 * employeeapp.server system property or a fallback.
 */
package com.solnemex.employeeapp.utils;

public class Config {

    // broadcast receiver intent filters
    public static final String PUSH_NOTIFICATION = "pushNotification";

    /**
     * MyFirebaseMessagingService stores the token under regId in the file named by SHARED_PREF. It
     * reads the employee id from the file named by SHARED_PREF_NAME.
     */
    public static final String SHARED_PREF = "firebase";
    public static final String SHARED_PREF_NAME = "employee";

    // the server: system property employeeapp.server, read once
    static final String BASE_URL = System.getProperty("employeeapp.server", "http://203.0.113.10:2018") + "/task_manager_visitor_management/v1/";


    /**
     * Each URL is the server value, then the /task_manager_visitor_management/v1/ path, then the
     * endpoint name, so login ends in v1/login. The property value should have no trailing slash,
     * since the path supplies its own. Setting the property after this class has loaded changes
     * nothing. These fields are not final, so reassigning one URL changes only that field.
     */
    public static String URL_login = BASE_URL + "login";
    public static String URL_addEvent = BASE_URL + "addEvent";
    public static String URL_addExpectedVisitorOwner = BASE_URL + "addExpectedVisitorOwner";
    public static String URL_addRatingCommnetFacilityBooking = BASE_URL + "addRatingCommnetFacilityBooking";
    public static String URL_addServicesForFacility = BASE_URL + "addServicesForFacility";
    public static String URL_bookFacility = BASE_URL + "bookFacility";
    public static String URL_bookFacilityJson = BASE_URL + "bookFacilityJson";
    public static String URL_cancelFacility = BASE_URL + "cancelFacility";
    public static String URL_checkFacilityAvailability = BASE_URL + "checkFacilityAvailability";
    public static String URL_createEmployee = BASE_URL + "createEmployee";
    public static String URL_createFacilityWithAuthorityJson = BASE_URL + "createFacilityWithAuthorityJson";
    public static String URL_createNotice = BASE_URL + "createNotice";
    public static String URL_createPoll = BASE_URL + "createPoll";
    public static String URL_forgotPasswordEmployee = BASE_URL + "forgotPasswordEmployee";
    public static String URL_forgotPasswordEmployeeSendOtp = BASE_URL + "forgotPasswordEmployeeSendOtp";
    public static String URL_getAllPollEmployee = BASE_URL + "getAllPollEmployee";
    public static String URL_getDepartment_list = BASE_URL + "getDepartment_list";
    public static String URL_getEmployeeProfile = BASE_URL + "getEmployeeProfile";
    public static String URL_getEmployee_list = BASE_URL + "getEmployee_list";
    public static String URL_getEventDetails = BASE_URL + "getEventDetails";
    public static String URL_getEventDetailsByDate = BASE_URL + "getEventDetailsByDate";
    public static String URL_getExpectedVisitorEmployee = BASE_URL + "getExpectedVisitorEmployee";
    public static String URL_getFacilityBooked = BASE_URL + "getFacilityBooked";
    public static String URL_getFacilityBookedByEmployeeId = BASE_URL + "getFacilityBookedByEmployeeId";
    public static String URL_getFacilityBookedByEmployeeIdAuthority = BASE_URL + "getFacilityBookedByEmployeeIdAuthority";
    public static String URL_getFacilityList = BASE_URL + "getFacilityList";
    /**
     * URL_getHistory points at the getVisitor_list endpoint; no endpoint named getHistory is used.
     */
    public static String URL_getHistory = BASE_URL + "getVisitor_list";
    public static String URL_getMeetingInvite = BASE_URL + "getMeetingInvite";
    public static String URL_getNoticeDetails = BASE_URL + "getNoticeDetails";
    public static String URL_getNoticeDetailsAdmin = BASE_URL + "getNoticeDetailsAdmin";
    public static String URL_getNoticeDetailsByNoticeId = BASE_URL + "getNoticeDetailsByNoticeId";
    public static String URL_getNoticeViewByNoticeId = BASE_URL + "getNoticeViewByNoticeId";
    public static String URL_getServicesForFaclity = BASE_URL + "getServicesForFaclity";
    public static String URL_getVisitorDetailsByVisitorId = BASE_URL + "getVisitorDetailsByVisitorId";
    public static String URL_getVisitorEmployee = BASE_URL + "getVisitorEmployee";
    public static String URL_pollAnswer = BASE_URL + "pollAnswer";
    public static String URL_removeFacilityMaster = BASE_URL + "removeFacilityMaster";
    public static String URL_removeServiceForFacility = BASE_URL + "removeServiceForFacility";
    public static String URL_updateEmployeeInfo = BASE_URL + "updateEmployeeInfo";
    public static String URL_updatePasswordEmployee = BASE_URL + "updatePasswordEmployee";
    public static String URL_updateVisitorInfo = BASE_URL + "updateVisitorInfo";
    public static String URL_verifyFacility = BASE_URL + "verifyFacility";


    /**
     * Keys inside the employee preferences file; EMP_ID is the key MyFirebaseMessagingService
     * reads to decide whether status Other notifications are shown.
     */
    public static final String EMP_ID = "empid";
    public static final String EMP_NUMBER = "mobile";
    public static final String EMP_NAME = "name";
    public static final String EMP_PASS = "password";
    public static final String EMP_EMAIL ="email";
    public static final String DEPT_ID ="deptid";
    public static final String CLIENT_ID ="clientid";

    public static final String LOGGEDIN_SHARED_PREF = "loggedin";
    public static final String login_type = "logintype";

    /**
     * Same key under which MyFirebaseMessagingService stores the messaging token in the firebase
     * file.
     */
    public static final String regId = "regId";



    /**
     * Whole-word email pattern: a local part of letters, digits and ._%+-, then an @, then a
     * domain of letters, digits, dots and hyphens, ending in a dot and two to four letters.
     */
    public static final String regEx="\\b[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}\\b";
}
