package com.fenrivio.zhefan

/**
 * Service endpoints; the page URLs are full addresses meant to be opened in WebViewActivity.
 */
object ZheFanConstants {

    /**
     * The trailing slash is kept so that relative endpoint paths resolve under api/. The system
     * property zhefan.baseUrl points it at another server (the stand-in on this machine).
     */
    @JvmField
    val BASE_URL: String = System.getProperty("zhefan.baseUrl") ?: "https://service.example/api/"

    /**
     * Upload host for photos (system property zhefan.uploadHost, plain HTTP); null keeps the
     * upload service's own hosts.
     */
    @JvmField
    val UPLOAD_HOST: String? = System.getProperty("zhefan.uploadHost")

    const val PRIVACY_AGREEMENT = "https://service.example/common/privacy.html"

    const val USER_AGREEMENT = "https://service.example/common/agreement.html"

    const val HELP_URL = "https://cdn.service.example/common/connect-camera-to-mobile-phone-video-tutorial.html"

    const val HELP_DOWN = "https://service.example/common/photo-paid-download-function-usage-agreement.html"

    const val HELP_MONEY = "https://service.example/common/information-authorization-and-fee-payment-service-agreement.html"

    const val HELP_PHOTOGRAPHER = "https://service.example/common/photographer-faq.html"

    const val ACC_STOP = "https://service.example/common/app-user-deactivate-account-aggrement.html"

}
