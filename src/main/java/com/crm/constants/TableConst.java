/*
 * Pairs back-end table names, which carry CRM_ or OPERATOR_ prefixes, with short lower-case entity
 * keys. The two forms are separate strings, so code must use whichever form the receiving side
 * expects.
 */
package com.crm.constants;

public class TableConst {
    public static final String CRM_Clue = "CRM_Clue";
    public static final String CRM_Customer = "CRM_Customer";
    public static final String CRM_Opportunity = "CRM_Opportunity";
    public static final String CRM_Activity = "CRM_Activity";
    public static final String CRM_Contact = "CRM_Contact";
    public static final String CRM_PriceBook = "CRM_PriceBook";
    public static final String CRM_Contract = "CRM_Contract";
    public static final String CRM_Market = "CRM_Market";
    /**
     * Only the constant names are shortened here; the values spell out ReceivablesPlan and
     * ReceivablesRecord in full.
     */
    public static final String CRM_RPLAN = "CRM_ReceivablesPlan";
    public static final String CRM_RRECORD = "CRM_ReceivablesRecord";
    public static final String CRM_Quotation = "CRM_Quotation";
    public static final String CRM_Product = "CRM_Product";
    public static final String CRM_Order = "CRM_Order";
    public static final String OPERATOR_Operator = "OPERATOR_Operator";
    public static final String OPERATOR_Department = "OPERATOR_Department";
    public static final String CLUE = "clue";
    public static final String OPPORTUNITY = "opportunity";
    public static final String CONTACT = "contact";
    public static final String CUSTOMER = "customer";
    public static final String ACTIVITY = "activity";
    public static final String MARKET = "market";
    public static final String CONTRACT = "contract";
    /**
     * RRECORD and RPLAN are camel case, unlike the all-lower-case keys around them.
     */
    public static final String RRECORD = "receivablesRecord";
    public static final String RPLAN = "receivablesPlan";
    public static final String ACTIVITY_HISTORY="activityHistory";
    /**
     * ORDER has a trailing underscore, so it never equals the bare word order in a string
     * comparison.
     */
    public static final String ORDER = "order_";
    public static final String QUOTATION = "quotation";
    public static final String PRODUCT = "product";
    public static final String PRICEBOOK = "priceBook";
    public static final String OPERATOR = "operator";
    /**
     * This shares its simple name with URLConst.DEPARTMENT, which holds a path, so static imports
     * of both classes clash on it.
     */
    public static final String DEPARTMENT = "department";
    public static final String REPORT = "report";
}
