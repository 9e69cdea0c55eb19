/*
 * Holds two server bases, relative request paths, URN namespaces and service method names that the
 * client combines to reach the back end. The bases come from JVM system properties and fall back
 * to built-in defaults. Each path starts with a slash and has no host, so a base must be joined in
 * front of it. The api/axis endpoints go with a namespace and a method name, while the other paths
 * stand alone. Several constants share one path, so the path alone does not always tell which
 * record kind a request is for.
 */
package com.crm.constants;

public class URLConst {
    /**
     * System.getProperty returns the crm.http property when it is set and the default otherwise.
     * It runs once, when the class is initialized, so setting the property later leaves this value
     * unchanged. The value is computed at run time, not a compile-time constant, so other classes
     * read this field rather than a copy inlined at build time.
     */
    public static final String IP_HTTP = System.getProperty("crm.http", "http://203.0.113.10:8888");
    /**
     * Follows the same rule as IP_HTTP, using the crm.ws property. Its default has a different
     * port from IP_HTTP's default, so the two bases can reach different listeners on one host.
     */
    public static final String IP_WS = System.getProperty("crm.ws", "http://203.0.113.10:80");
    /**
     * These are URN identifiers, not paths, so no base is ever joined in front of them.
     */
    public static final String NAMES_SPACE_CRM = "urn:http.service.crm.ebizwindow.com";
    public static final String NAMES_SPACE_OPERATOR = "urn:http.service.operator.ebizwindow.com";
    public static final String LOGIN_VALIDATE_URL = "/ymcrmapi/json/project-data/user!vilidateUser";

    public static final String HTTP_URL_LOAD_CUSTOMER_LIST = "/ymcrmapi/json/project-data/customer!getCustomerList";
    public static final String HTTP_URL_GET_CUSTOMER_NEWS = "/ymcrmapi/json/project-data/news!getSocialNews";
    /**
     * HTTP_URL_LOAD_CUSTOMER_COLUMNS, HTTP_URL_LOAD_CONTACT_COLUMNS and HTTP_URL_OPPORTUNITY_LOAD
     * all hold the same loadColumns path. The record kind therefore has to travel in the request,
     * not in the URL.
     */
    public static final String HTTP_URL_LOAD_CUSTOMER_COLUMNS = "/ymcrmapi/system-common/loadColumns";
    public static final String HTTP_URL_LOAD_CONTACT_LIST = "/ymcrmapi/json/project-data/contact!getContactList";
    public static final String HTTP_URL_LOAD_CONTACT_COLUMNS = "/ymcrmapi/system-common/loadColumns";
    public static final String HTTP_URL_CONTRACT_LIST = "/ymcrmapi/json/project-data/contract!getContractListA";
    /**
     * HTTP_URL_CONTRACT_DETAIL, HTTP_URL_CLUE_LOAD and HTTP_URL_TASK_LOAD all hold the
     * getCompanyColumns path. Changing one of the three strings leaves the other two on the old
     * path.
     */
    public static final String HTTP_URL_CONTRACT_DETAIL = "/ymcrmapi/system-common/getCompanyColumns";
    public static final String HTTP_URL_CONTRACT_USER_LIST = "/ymcrmapi/json/project-data/contract!getContractUserIdListA";
    public static final String HTTP_URL_TASK_LIST_BY_CUSOMTERID = "/ymcrmapi/json/project-data/activity!getActivityByRelation";
    public static final String HTTP_URL_SIGNIN_LIST = "/ymcrmapi/json/project-data/signIn!getSignInListA";
    public static final String HTTP_URL_SIGNIN_DATE = "/ymcrmapi/json/project-data/signIn!getSignInDateA";
    public static final String HTTP_URL_PUNCHSIGN_LIST = "/ymcrmapi/json/project-data/signIn!getPunchSignByDate";
    public static final String HTTP_URL_CLUE_LIST = "/ymcrmapi/json/project-data/clue!getClues";
    public static final String HTTP_URL_CLUE_LOAD="/ymcrmapi/system-common/getCompanyColumns";
    public static final String HTTP_URL_TASK_LIST = "/ymcrmapi/json/project-data/activity!getActivity";
    public static final String HTTP_URL_TASK_LOAD="/ymcrmapi/system-common/getCompanyColumns";
    public static final String HTTP_URL_OPPORTUNITY_LIST="/ymcrmapi/json/project-data/opportunity!getOpportunities";
    public static final String HTTP_URL_LOAD_CONTACT_LIST_BY_CUSTOMERID="/ymcrmapi/json/project-data/contact!getContactByCustomerId";
    public static final String HTTP_URL_OPPORTUNITY_LOAD="/ymcrmapi/system-common/loadColumns";
    public static final String HTTP_URL_LOAD_USERNAME="/ymcrmapi/json/project-data/user!loadUserName";
    public static final String HTTP_URL_USER_LIST="/ymcrmapi/json/project-data/user!getUserList";
    public static final String HTTP_URL_USERALL_LIST="/ymcrmapi/json/project-data/user!getUserAllList";
    public static final String HTTP_URL_SIGNINTYPE_LIST="/ymcrmapi/json/project-data/signIn!getSignInType";
    /**
     * This uses loadSocialColumns, a separate path from the loadColumns one shared above.
     */
    public static final String HTTP_URL_LOAD_CUSTOMER_SOCIAL="/ymcrmapi/system-common/loadSocialColumns";

    public static final String HTTP_URL_OPPORTUNITY_CUSTOMER="/ymcrmapi/json/project-data/opportunity!getOpportunityByCustomerId";

    /**
     * Unlike the action paths around it, this names a plain .xml file under the same root.
     */
    public static final String HTTP_URL_SOFT_UPDATE = "/ymcrmapi/version.xml";
    public static final String LOAD_NEW_LECTURE = "/ymcrmapi/json/project-data/announcement!getOaAnnouncementmanager";

    public static final String HTTP_URL_USER_DETAILS = "/ymcrmapi/json/project-data/user!getUserInfo";
    public static final String LOAD_PERSONAL_INFO = "/ymcrmapi/json/project-data/user!loadPersonalInfo";
    public static final String HTTP_URL_ACTIVITYRECORD_LIST = "/ymcrmapi/json/project-data/news!getSocialNewsByOwnerId";
    public static final String HTTP_URL_COMMENT_LIST = "/ymcrmapi/json/project-data/comments!getCommentsByNewsId";
    public static final String HTTP_URL_ACTIVITYRECORD_DETAIL = "/ymcrmapi/json/project-data/news!getSocialNewsByNewsId";
    public static final String CHECK_APK_VERSION = "/ymcrmapi/json/project-data/downVersion!downloadFile";
    public static final String DOWNLOAD_NEW_APK = "/ymcrmapi/json/project-data/downNewVersion!downloadAPK";
    public static final String DEPARTMENT_USERS = "/ymcrmapi/json/project-data/department!getUserList";

    /**
     * Shares the department action with DEPARTMENT_USERS, but ends in a different name after the
     * exclamation mark.
     */
    public static final String DEPARTMENT = "/ymcrmapi/json/project-data/department!getDepartmentList";

    /**
     * Each WEB_SERVICE_ and _END_POINT path names one service under crm-portlet, oa-portlet or
     * operator-portlet api/axis. A call combines one of these paths with a namespace and a method
     * name.
     */
    public static final String WEB_SERVICE_URL_CLUE = "/crm-portlet/api/axis/Plugin_CRM_ClueService";
    public static final String WEB_SERVICE_URL_TASK_SAVE = "/crm-portlet/api/axis/Plugin_CRM_ActivityService";
    public static final String WEB_SERVICE_URL_SIGNIN_SAVE = "/oa-portlet/api/axis/Plugin_OA_SignInService";
    public static final String WEB_SERVICE_URL_PUNCHSIGN_SAVE="/oa-portlet/api/axis/Plugin_OA_PunchSignService";
    public static final String WEB_SERVICE_CUSTOMER_SAVE = "/crm-portlet/api/axis/Plugin_CRM_CustomerService";
    public static final String WEB_SERVICE_CONTACT_SAVE = "/crm-portlet/api/axis/Plugin_CRM_ContactService";
    /**
     * WEB_SERVICE_NEWS_SAVE and WEB_SERVICE_URL_ACTIVITYRECORD hold the identical
     * SocialNewsService path, so both constants reach one endpoint.
     */
    public static final String WEB_SERVICE_NEWS_SAVE = "/operator-portlet/api/axis/Plugin_OPERATOR_SocialNewsService";
    public static final String WEB_SERVICE_USER_SAVE="/operator-portlet/api/axis/Plugin_OPERATOR_OperatorService";
    public static final String WEB_SERVICE_URL_OPPORTUNITY="/crm-portlet/api/axis/Plugin_CRM_OpportunityService";
    public static final String WEB_SERVICE_URL_ACTIVITYRECORD="/operator-portlet/api/axis/Plugin_OPERATOR_SocialNewsService";
    /**
     * The trailing underscore on the project and work-report paths is part of the string, so each
     * path must be kept exactly as written.
     */
    public static final String PROJECT_LIST = "/ymcrmapi/json/project-data/project!getProjectList_";
    public static final String PROJECT_INTRO = "/ymcrmapi/json/project-data/project!getProjectInfo_";
    public static final String WORKREPORT_LIST = "/ymcrmapi/json/project-data/workReport!getWorkReportList_";
    public static final String WORKREPORT_EDIT = "/ymcrmapi/json/project-data/workReport!editWorkReport_";
    public static final String WORKREPORT_DELETE = "/ymcrmapi/json/project-data/workReport!deleteWorkreport_";
    public static final String FORM_LIST = "/ymcrmapi/json/project-data/audit!listForm";
    public static final String FORM_VALUE = "/ymcrmapi/json/project-data/audit!editForm";
    /**
     * This endpoint pairs with the two WORKREPORTCOMMENT method names that follow, one to save and
     * one to delete.
     */
    public static final String WORKREPORTCOMMENT_END_POINT = "/oa-portlet/api/axis/Plugin_OA_WorkReportCommentService";
    public static final String WORKREPORTCOMMENT_SAVE_METHOD = "saveWorkReportComment";
    public static final String WORKREPORTCOMMENT_DELETE_METHOD = "deleteWorkReportComment";
    public static final String WORKREPORT_END_POINT = "/oa-portlet/api/axis/Plugin_OA_WorkReportService";
    /**
     * This namespace differs from NAMES_SPACE_CRM and NAMES_SPACE_OPERATOR, so work-report calls
     * need this constant instead.
     */
    public static final String WORKREPORT_NAME_SPACE = "urn:http.service.build.oa.torsadex.com";
    public static final String WORKREPORT_SAVE_METHOD = "saveWorkReport";
    public static final String WORKREPORT_SAVE_METHOD_DELETE = "deleteWorkReport";
    public static final String AUDITRECORDS_LIST = "/ymcrmapi/json/project-data/audit!auditRecordsList";
    /**
     * This differs from AUDITRECORDS_LIST only by its trailing underscore, and the two are
     * distinct paths.
     */
    public static final String AUDITRECORDS_LIST_ = "/ymcrmapi/json/project-data/audit!auditRecordsList_";
    public static final String FORM_AUDIT_LIST = "/ymcrmapi/json/project-data/audit!listFormAudit";
    public static final String FORM_AUDIT_DETAIL = "/ymcrmapi/json/project-data/audit!getauditDetailTitle";
    public static final String FORM_VALUE_DETAIL = "/ymcrmapi/json/project-data/audit!getAuditDetail";
    public static final String AUDITRECORDS_PORTRAIT = "/ymcrmapi/json/project-data/audit!getHeadPortrait";
    /**
     * AUDIT_END_POINT goes with AUDIT_NAME_SPACE, which equals NAMES_SPACE_CRM, and with one of
     * the three method names that follow. saveAudit and saveAuditRecords are different names, so
     * saving an audit and saving audit records are separate operations.
     */
    public static final String AUDIT_END_POINT = "/crm-portlet/api/axis/Plugin_CRM_AuditRecordsService";
    public static final String AUDIT_NAME_SPACE="urn:http.service.crm.ebizwindow.com";
    public static final String AUDIT_NAME_METHOD = "saveAudit";
    public static final String AUDITRECORDS_SAVE_METHOD_DELETE = "deleteAuditRecords";
    public static final String AUDITRECORDS_NAME_METHOD = "saveAuditRecords";
    /**
     * AUDITSETTINGSITEM_VALUE and AUDITSETTINGS_LIST are different audit actions with different
     * names after the exclamation mark.
     */
    public static final String AUDITSETTINGSITEM_VALUE = "/ymcrmapi/json/project-data/audit!getAuditSettingsItem";
    public static final String AUDITSETTINGS_LIST = "/ymcrmapi/json/project-data/audit!listAuditSettingsItem";
}
