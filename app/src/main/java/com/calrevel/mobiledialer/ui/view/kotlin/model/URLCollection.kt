package com.calrevel.mobiledialer.ui.view.kotlin.model

/**
 * Where the backend is. The addresses come from settings that point at this machine: the system
 * properties dialer.base_url and dialer.sip_server, read on each use.
 */
class URLCollection {
    companion object obj {
        val BASE_URL: String
            get() = System.getProperty("dialer.base_url", "http://127.0.0.1:8089/")
        val SERVER_SIP_IP: String
            get() = System.getProperty("dialer.sip_server", "127.0.0.1:5060")
        val BASE_URL_FOR_RECHARGE_WEB_PAYMENT: String
            get() = BASE_URL + "web/recharge"
        val BASE_URL_FOR_BILL_WEB_PAYMENT: String
            get() = BASE_URL + "web/billpay"
        val BASE_URL_FOR_ADD_MONEY: String
            get() = BASE_URL + "web/addmoney"
        const val XAUTH_TOKEN = "calrevel-app-token"
        const val CONTENT_TYPE = "application/json"
        const val PACKAGE_NAME = "com.calrevel.mobiledialer"
        const val METHOD_NAME = "POST"
    }
}
