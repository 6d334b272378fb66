/*
 * Holds fixed strings used as parameter names, HTTP method names and response field keys for the
 * dialer's server calls, plus a few literal values such as "Android". Each constant is an instance
 * property of a plain class, so callers create an instance before reading any of them, and nothing
 * here is computed or changed after construction. Properties marked @JvmField appear to Java as
 * public final fields, while the rest are reached from Java through generated getters such as
 * getMESSAGE(). Several properties hold the same text, and some differ only in letter case, so the
 * string decides which field is matched, not the property name.
 */
package com.calrevel.mobiledialer.ui.view.kotlin.model

/**
 * Being a class rather than an object, every instance holds its own fields, but they reference
 * equal strings, so a key from one instance matches a key from another under == in Kotlin or
 * equals in Java.
 */
class APIReqParam {

    /**
     * The annotation exposes SUCCESS to Java as a direct field, params.SUCCESS, whereas MESSAGE
     * just below has no annotation and is read from Java as params.getMESSAGE().
     */
    @JvmField
    val SUCCESS = "success"
    val MESSAGE = "message"
    val PAGE = "page"
    val REQUEST = "request"
    @JvmField
    val GET = "GET"
    val POST = "POST"
    /**
     * AMPERSAND and EQUALS are the separators of the application/x-www-form-urlencoded format: the
     * key token with the value abc is written as token=abc, and such pairs are joined with an
     * ampersand.
     */
    val AMPERSAND = "&"
    @JvmField
    val EQUALS = "="
    /**
     * Accountspassword further down holds this same text "object", so either property names the
     * same key.
     */
    @JvmField
    val OBJECT = "object"
    @JvmField
    val OBJECT_PARAMS = "object_params"

    @JvmField
    val OBJECT_LIMIT_PARAMS = "object_limit_params"
    @JvmField
    val ACCOUNT_ID = "account_id"
    @JvmField
    val OBJECT_ORDERBY_PARAMS = "object_orderby_params"
    /**
     * DIDID and REFER_ID hold this same "id" text, so all three match one field.
     */
    @JvmField
    val ID = "id"

    @JvmField
    val TOKEN = "token"
    /**
     * REFERRAL_CODE further down holds the same "referral_code" text; the two are interchangeable
     * as keys.
     */
    @JvmField
    val REFFERAL_CODE = "referral_code"
    @JvmField
    val ACTION = "action"

    @JvmField
    val FLAG_PLAN = "plan_flag"
    @JvmField
    val ITEM_NO = "item_number"

    @JvmField
    val COUNTRYCODE2 = "country_code"

    @JvmField
    val STATUS = "status"

    @JvmField
    val ERROR = "error"

    @JvmField
    val RESPONSE = "response"

    @JvmField
    val RESPONSECODE = "response_code"

    @JvmField
    val FIRSTNAME = "first_name"

    @JvmField
    val LASTNAME = "last_name"

    @JvmField
    val NUMBER = "number"
    @JvmField
    val IPv4 = "ip"

    @JvmField
    val REFFERAL_INVITE_CODE = "referral_invite_code"

    val COMPANY_NAME = "company_name"

    @JvmField
    val EMAIL = "email"

    val CURRENCY_CODE = "currency_code"



    val DISPLAY_BALANCE = "display_balance"

    val REWARD_POINTS = "reward_points"



    val REFERRAL_CODE = "referral_code"

    val POINT_ID = "point_id"


    @JvmField
    val DEVICE_ID = "device_id"

    @JvmField
    val MobileType = "mobile_type"

    @JvmField
    val Version = "version"

    /**
     * Holds a value rather than a key, with a capital A, so a comparison against it only matches
     * that exact spelling.
     */
    @JvmField
    val ANDROID = "Android"

    val DIR_PARAMS = "dir_params"

    @JvmField
    val PASSWORD = "password"

    val RESELLER_ID = "reseller_id"

    val PRICELIST_ID = "pricelist_id"

    val CREDIT_LIMIT = "credit_limit"

    val OTP_NUMBER = "otp_number"

    val CouponNumber = "coupon_number"

    val OBJECT_UPDATE_PARAMS = "object_update_params"

    /*---------- Reset Password Activity ------------*/

    @JvmField
    val OLD_PASSWORD = "old_password"
    /*---------- Balance Activity ------------*/

    @JvmField
    val Accountspassword = "object"
    @JvmField
    val CallType=   "call_type"
    /**
     * VBALANCE ("Balance") and BALANCE ("balance") differ only in case, and JSON member names are
     * matched case-sensitively, so they address different fields.
     */
    val VBALANCE = "Balance"

    val BALANCE = "balance"

    val CURRENCY = "Currency"

    val GMTTIME = "GmtTime"

    val EXPIRY = "Expiry"

    val CURRENCYID = "CurrencyID"

    val ACC_STATUS = "Status"

    val ACC_STATUS_VALUE = "Deleted"

    val REFILL_NO = "Refill_coupon_no"
    /*---------- Balance Activity ------------*/

    /*------------Voucher Activity -------------- */
    val TITLE = "title"

    /**
     * DESCRIPTION ("Description") and STRIP_DESCRIPTION ("description") likewise differ only in
     * case, and ADDON_DESCRIPTION repeats the lowercase form.
     */
    @JvmField
    val DESCRIPTION = "Description"

    @JvmField
    val STRIP_DESCRIPTION = "description"
    /*---------- Registration Activity ----------- */


    val REG_PASSWORD = "Password"

    /**
     * The REG_, GP_ and UP_ groups repeat the strings "FirstName", "LastName", "Email" and
     * "Phone"; each is a separate property, so editing one group leaves the others unchanged.
     */
    val REG_FIRSTNAME = "FirstName"

    val REG_LASTNAME = "LastName"

    val REG_PHONE = "Phone"

    @JvmField
    val USERNAME = "username"

    val RATES_PATTERN = "Pattern"

    val RATES_COST = "Cost"

    val RATES_COUNTRY = "Country"

    val RATES_CURRENCY = "Currency"
    /*---------- CDRS Activity ----------- */


    val CDRS_FROM_DATE = "FromDate"

    val CDRS_TO_DATE = "ToDate"

    /**
     * Same text as PAGE, so both name one field.
     */
    val CDRS_PAGE = "page"

    val CDRS_CALLDATE = "CallDate"

    val CDRS_DIALEDNUMBER = "DialedNumber"

    val CDRS_DURATION = "Duration"

    val CDRS_CALLlSTATUS = "CallStatus"

    val CDRS_COUNTRY = "Country"

    val CDRS_CALLCOST = "CallCost"

    /**
     * "Calltype" with a lowercase t is a different key from the "call_type" held by CallType.
     */
    val CDRS_CALLTYPE = "Calltype"

    /*---------- Forgot Password Activity ----------- */


    val FP_USERNAME = "Username"

    val FP_EMAIL = "Email"
    /*---------- Change Password Activity ----------- */


    val CP_NEWPASS = "NewPassword"

    val CP_SIPUSERNAME = "SIPUsername"


    val SC_NUMBER = "Number"
    /*---------- Generate PIN Activity ----------- */


    val GP_FIRSTNAME = "FirstName"

    val GP_LASTNAME = "LastName"

    val GP_EMAIL = "Email"

    val GP_PHONE = "Phone"

    val GP_NUMBER = "Number"
    /*---------- Update Profile Activity ----------- */


    val UP_FIRSTNAME = "FirstName"

    val UP_LASTNAME = "LastName"

    val UP_EMAIL = "Email"

    val UP_PHONE = "Phone"

    val UP_NUMBER = "Number"
    /*---------- Refill History Activity ----------- */


    val FH_PAYMENT_DATE = "Payment_date"

    val FH_CREDIT = "Credit"

    val FH_INFO = "Info"
    @JvmField
    val SOURCE_ID_FOR_STRIP = "source"
    @JvmField
    val CUSTOM_TXN_ID="custom_txn_id"
    @JvmField
    val TXN_ID="txn_id"
    @JvmField
    val Amount="amount"
    @JvmField
    val Product_Name="product_name"
    @JvmField
    val Platform="platform"
    @JvmField
    val Create_Time="create_time"
    @JvmField
    val PAYMENT_STATUS="payment_status"
    @JvmField
    val PAYPAL_TAX="paypal_tax"
    @JvmField
    val PERCENTAGE_PAYPAL_CHARGES="percentage_charges"
    val PAYPAL_CLIENTID="paypal_clientid"
    val PAYPAL_SECRET_KEY="paypal_secret_key"
    val PAYPAL_STATUS="paypal_status"
    val PAYPAL_BASE_CURRENCY="base_currency"
    val PAYPAL_RECHARGE_AMOUNTS="recharge_amounts"
    val PAYPAL_DISPLAY_AMOUNT="display_amount"
    val PAYPAL_CONTACT_US="contact_us"
    val PAYPAL_ABOUT_US="about_us"
    @JvmField
    val COUNTRY_ID="country_id"
    @JvmField
    val CURRENCY_ID="currency_id"
    @JvmField
    val ACCOUNTID="accountid"
    @JvmField
    val DIDID="id"
    /*---------- DID Plan History ----------- */
    @JvmField
    val EXTENSIONS="extensions"


    @JvmField
    val OBJECT_CONVERT_PARAMS="object_convert_params"
    @JvmField
    val object_where_params="object_where_params"

    /*---------- DID Purchase Activity ----------- */
    @JvmField
    val ADID_NUMBER="number"

    @JvmField
    val CONNECT_COST="connectcost"

    @JvmField
    val MONTHLY_COST="monthlycost"

    @JvmField
    val COST="cost"

    @JvmField
    val SETUP="setup"

    @JvmField
    val COUNTRY_NAME="country"




    /**
     * Holds the same "monthlycost" text as MONTHLY_COST.
     */
    @JvmField
    val MONTHLY="monthlycost"

    @JvmField
    val ADID_Return_NUMBER="return_number"

    @JvmField
    val RESPONSE_CODE="response_code"


    /*---------- Plan Activity ----------- */
    @JvmField
    val VISITS="visits"

    @JvmField
    val PLAN_ID= "plan_id"

    @JvmField
    val PLAN_NAME="plan_name"

    @JvmField
    val PLAN_COUNTRY_CODE="country_code"

    @JvmField
    val PLAN_TYPE="plan_type"

    @JvmField
    val PLAN_PRICE="plan_price"

    @JvmField
    val PLAN_DESCRIPTION="plan_description"

    @JvmField
    val PLAN_PATH ="image_path"

    @JvmField
    val CREATION_DATE="creation_date"

    @JvmField
    val LAST_MODIFIED="last_modified_date"

    /*---------- Purchase Plan Activity ----------- */

    @JvmField
    val PURCHASE="purchase"

    @JvmField
    val AMOUNT="amount"

    @JvmField
    val PLAN_RELEASE="plan_release"

    @JvmField
    val PLAN_ITEM_NUMBER="item_number"

    /*---------- Plan History Activity ----------- */

    @JvmField
    val PLAN_DURATION="duration"

    @JvmField
    val PLAN_REWARD_POINT="reward_points"

    @JvmField
    val AMOUNT_WITH_TAX="amount_with_tax"

    @JvmField
    val TAX_STR="tax_str"

    /**
     * The key text is "included_seconds" and AVAILABLE_MIN holds "used_seconds", so the strings,
     * not the property names, show which fields are read.
     */
    @JvmField
    val OFFER_MINUTES="included_seconds"


    @JvmField
    val AVAILABLE_MIN="used_seconds"
    /**
     * "plan_type_flag" is distinct from both FLAG_PLAN ("plan_flag") and PLAN_TYPE ("plan_type").
     */
    @JvmField
    val PLAN_FLAG_TYPE="plan_type_flag"

    @JvmField
    val EXPIERY_DATE="expiry_date"

    @JvmField
    val ASSIGN_DATE="assign_date"

    /*---------- Addons Activity ----------- */


    @JvmField
    val ADDON_DISPLAY_NAME="addon_display_name"

    @JvmField
    val ADDON_UNIT_PRICE="unit_price"

    @JvmField
    val ADDON_NAME="addon_name"

    @JvmField
    val ADDON_CREATION_DATE="creation_date"

    @JvmField
    val ADDON_ALLOW_QUANTITY="allow_quantity"

    @JvmField
    val ADDON_MAX_QUANTITY="max_quantity"

    @JvmField
    val ADDON_IS_UNLIMITED="is_unlimited"

    @JvmField
    val ADDON_DESCRIPTION="description"

    /*---------- Call Rates History Activity ----------- */

    @JvmField
    val CALL_RATE_COUNTRY="comment"

    @JvmField
    val CALL_RATE_COST="cost"

    /**
     * CALL_RATE_CURRENCY_1 and CALL_RATE_CURRENCY_2 both hold "currency", so either one reads the
     * same field.
     */
    @JvmField
    val CALL_RATE_CURRENCY_1="currency"

    @JvmField
    val CALL_RATE_CONNECT_COST="connectcost"

    @JvmField
    val CALL_RATE_CURRENCY_2="currency"

    @JvmField
    val CALL_RATE_CURRENCY_SYM="symbol"

    @JvmField
    val CALL_RATE_IMG="flag"

    @JvmField
    val CALL_RATE_FIXED="Fixed"

    @JvmField
    val DESTINATION="Destination"


    @JvmField
    val STRIPE_PUBLIC_KEY="stripe_public_key"


    @JvmField
    val STRIPE_TAX="stripe_public_key"
    /**
     * This and STRIPE_RECHARGE_AMOUNT reuse the "percentage_charges" and "recharge_amounts"
     * strings of the PAYPAL_ properties, so both sets match the same keys.
     */
    @JvmField
    val STRIPE_PERCENTAGE_CHARGE="percentage_charges"
    @JvmField
    val STRIPE_RECHARGE_AMOUNT="recharge_amounts"

    /**
     * The REFER_ keys begin with "id", which ID and DIDID also use.
     */
    @JvmField
    val REFER_ID="id"
    @JvmField
    val REFER_NAME="name"
    @JvmField
    val REFER_DISPLAY_NAME="display_name"
    @JvmField
    val REFER_VALUE="value"
    @JvmField
    val REFER_FIELD_TYPE="field_type"
    @JvmField
    val REFER_GROUP_TITLE="group_title"





}
