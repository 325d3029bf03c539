package com.fenrivio.zhefan

/**
 * Service endpoints; the page URLs are full addresses meant to be opened in WebViewActivity.
 */
object ZheFanConstants {

    /**
     * The trailing slash is kept so that relative endpoint paths resolve under api/.
     */
    const val BASE_URL = "https://service.example/api/"

    const val PRIVACY_AGREEMENT = "https://service.example/common/privacy.html"

    const val USER_AGREEMENT = "https://service.example/common/agreement.html"

    const val HELP_URL = "https://cdn.service.example/common/connect-camera-to-mobile-phone-video-tutorial.html"

    const val HELP_DOWN = "https://service.example/common/photo-paid-download-function-usage-agreement.html"

    const val HELP_MONEY = "https://service.example/common/information-authorization-and-fee-payment-service-agreement.html"

    const val HELP_PHOTOGRAPHER = "https://service.example/common/photographer-faq.html"

    const val ACC_STOP = "https://service.example/common/app-user-deactivate-account-aggrement.html"

}
