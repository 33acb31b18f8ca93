package com.solnemex.employeeapp.utils;

public class Config {

    // broadcast receiver intent filters
    public static final String PUSH_NOTIFICATION = "pushNotification";

    public static final String SHARED_PREF = "firebase";
    public static final String SHARED_PREF_NAME = "employee";


    public static String URL_login = "http://203.0.113.10:2018/task_manager_visitor_management/v1/login";
    public static String URL_addEvent = "http://203.0.113.10:2018/task_manager_visitor_management/v1/addEvent";
    public static String URL_addExpectedVisitorOwner = "http://203.0.113.10:2018/task_manager_visitor_management/v1/addExpectedVisitorOwner";
    public static String URL_addRatingCommnetFacilityBooking = "http://203.0.113.10:2018/task_manager_visitor_management/v1/addRatingCommnetFacilityBooking";
    public static String URL_addServicesForFacility = "http://203.0.113.10:2018/task_manager_visitor_management/v1/addServicesForFacility";
    public static String URL_bookFacility = "http://203.0.113.10:2018/task_manager_visitor_management/v1/bookFacility";
    public static String URL_bookFacilityJson = "http://203.0.113.10:2018/task_manager_visitor_management/v1/bookFacilityJson";
    public static String URL_cancelFacility = "http://203.0.113.10:2018/task_manager_visitor_management/v1/cancelFacility";
    public static String URL_checkFacilityAvailability = "http://203.0.113.10:2018/task_manager_visitor_management/v1/checkFacilityAvailability";
    public static String URL_createEmployee = "http://203.0.113.10:2018/task_manager_visitor_management/v1/createEmployee";
    public static String URL_createFacilityWithAuthorityJson = "http://203.0.113.10:2018/task_manager_visitor_management/v1/createFacilityWithAuthorityJson";
    public static String URL_createNotice = "http://203.0.113.10:2018/task_manager_visitor_management/v1/createNotice";
    public static String URL_createPoll = "http://203.0.113.10:2018/task_manager_visitor_management/v1/createPoll";
    public static String URL_forgotPasswordEmployee = "http://203.0.113.10:2018/task_manager_visitor_management/v1/forgotPasswordEmployee";
    public static String URL_forgotPasswordEmployeeSendOtp = "http://203.0.113.10:2018/task_manager_visitor_management/v1/forgotPasswordEmployeeSendOtp";
    public static String URL_getAllPollEmployee = "http://203.0.113.10:2018/task_manager_visitor_management/v1/getAllPollEmployee";
    public static String URL_getDepartment_list = "http://203.0.113.10:2018/task_manager_visitor_management/v1/getDepartment_list";
    public static String URL_getEmployeeProfile = "http://203.0.113.10:2018/task_manager_visitor_management/v1/getEmployeeProfile";
    public static String URL_getEmployee_list = "http://203.0.113.10:2018/task_manager_visitor_management/v1/getEmployee_list";
    public static String URL_getEventDetails = "http://203.0.113.10:2018/task_manager_visitor_management/v1/getEventDetails";
    public static String URL_getEventDetailsByDate = "http://203.0.113.10:2018/task_manager_visitor_management/v1/getEventDetailsByDate";
    public static String URL_getExpectedVisitorEmployee = "http://203.0.113.10:2018/task_manager_visitor_management/v1/getExpectedVisitorEmployee";
    public static String URL_getFacilityBooked = "http://203.0.113.10:2018/task_manager_visitor_management/v1/getFacilityBooked";
    public static String URL_getFacilityBookedByEmployeeId = "http://203.0.113.10:2018/task_manager_visitor_management/v1/getFacilityBookedByEmployeeId";
    public static String URL_getFacilityBookedByEmployeeIdAuthority = "http://203.0.113.10:2018/task_manager_visitor_management/v1/getFacilityBookedByEmployeeIdAuthority";
    public static String URL_getFacilityList = "http://203.0.113.10:2018/task_manager_visitor_management/v1/getFacilityList";
    public static String URL_getHistory = "http://203.0.113.10:2018/task_manager_visitor_management/v1/getVisitor_list";
    public static String URL_getMeetingInvite = "http://203.0.113.10:2018/task_manager_visitor_management/v1/getMeetingInvite";
    public static String URL_getNoticeDetails = "http://203.0.113.10:2018/task_manager_visitor_management/v1/getNoticeDetails";
    public static String URL_getNoticeDetailsAdmin = "http://203.0.113.10:2018/task_manager_visitor_management/v1/getNoticeDetailsAdmin";
    public static String URL_getNoticeDetailsByNoticeId = "http://203.0.113.10:2018/task_manager_visitor_management/v1/getNoticeDetailsByNoticeId";
    public static String URL_getNoticeViewByNoticeId = "http://203.0.113.10:2018/task_manager_visitor_management/v1/getNoticeViewByNoticeId";
    public static String URL_getServicesForFaclity = "http://203.0.113.10:2018/task_manager_visitor_management/v1/getServicesForFaclity";
    public static String URL_getVisitorDetailsByVisitorId = "http://203.0.113.10:2018/task_manager_visitor_management/v1/getVisitorDetailsByVisitorId";
    public static String URL_getVisitorEmployee = "http://203.0.113.10:2018/task_manager_visitor_management/v1/getVisitorEmployee";
    public static String URL_pollAnswer = "http://203.0.113.10:2018/task_manager_visitor_management/v1/pollAnswer";
    public static String URL_removeFacilityMaster = "http://203.0.113.10:2018/task_manager_visitor_management/v1/removeFacilityMaster";
    public static String URL_removeServiceForFacility = "http://203.0.113.10:2018/task_manager_visitor_management/v1/removeServiceForFacility";
    public static String URL_updateEmployeeInfo = "http://203.0.113.10:2018/task_manager_visitor_management/v1/updateEmployeeInfo";
    public static String URL_updatePasswordEmployee = "http://203.0.113.10:2018/task_manager_visitor_management/v1/updatePasswordEmployee";
    public static String URL_updateVisitorInfo = "http://203.0.113.10:2018/task_manager_visitor_management/v1/updateVisitorInfo";
    public static String URL_verifyFacility = "http://203.0.113.10:2018/task_manager_visitor_management/v1/verifyFacility";


    public static final String EMP_ID = "empid";
    public static final String EMP_NUMBER = "mobile";
    public static final String EMP_NAME = "name";
    public static final String EMP_PASS = "password";
    public static final String EMP_EMAI ="email";
    public static final String DEPT_ID ="deptid";
    public static final String CLIENT_ID ="clientid";

    public static final String LOGGEDIN_SHARED_PREF = "loggedin";
    public static final String login_type = "logintype";

    public static final String regId = "regId";



    public static final String regEx="\\b[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}\\b";
}
