/*
 * Gathers the app's fixed values in one object: a cache duration, string keys for content menus,
 * stored preferences and video data, and two lookup tables. CACHE_TIME_MINUTES is 10 * 60 * 1000 =
 * 600000, which is ten minutes counted in milliseconds. listContentKey turns a menu key string
 * into its MENU_ITEM, and products turns a product identifier into a French label. listContentKey
 * is a mutable var HashMap, so any change made through it is seen by every reader.
 */
package ci.mtn.mobiletv.utils

import ci.mtn.mobiletv.fragments.MENU_ITEM

object ConfigApp {

    // Numbers
    val CACHE_TIME_MINUTES = 10 * 60 * 1000

    // Keys
    val CONTENT_KEY_PREMIUM = "menu-root-premium"
    /**
     * This key, the premium key above and the keys down to the events key are all entered in
     * listContentKey. Lookups there match the exact string, so renaming a value here also changes
     * which key resolves.
     */
    val CONTENT_KEY_TV = "menu-root-tv"
    val CONTENT_KEY_RADIO = "menu-root-radio"
    val CONTENT_KEY_JEUNESSE = "menu-jeunesse"
    val CONTENT_KEY_AFRICAN_SERIES = "menu-serie-africaine"
    val CONTENT_KEY_TELENOVELAS = "menu-telenovelas"
    val CONTENT_KEY_INTERNATIONAL_SERIES = "menu-serie-internationale"
    val CONTENT_KEY_DOCUMENTARY = "menu-documentaire"
    val CONTENT_KEY_LONG_METRAGE = "menu-long-metrage"
    val CONTENT_KEY_VIDEO = "menu-root-video"
    /**
     * This key is the only content key left out of listContentKey, so a lookup with it there
     * returns null.
     */
    val CONTENT_KEY_ADS_ROOT = "ads-root"
    val CONTENT_KEY_YELLO_EVENT = "menu-yello-events"
    val VIDEO_URL = "video_url"
    val VIDEO_SKEY = "video_skey"
    /**
     * AppUtils stores this as a true flag in the "mSharedPreference" file once the introduction
     * has been marked as launched.
     */
    val APP_LAUNCH_INTRODUCTION_PAGE = "launch_introduction_page"
    /**
     * This is the preference key under which the last app version is saved, and it must keep its
     * exact spelling. If it changes, earlier saved values are no longer found, getString falls
     * back to "no_version", and isNewVersion returns true.
     */
    val APP_VERSION = "app_verison"
    val VIDEO_PLAYLIST = "video_playlist"

    val API_SMV_IS_USER_LOGGED_IN = "is_user_logged_in"

    // List and Map
    var listContentKey: HashMap<String, MENU_ITEM> = hashMapOf(
        CONTENT_KEY_PREMIUM to MENU_ITEM.PREMIUM,
        CONTENT_KEY_TV to MENU_ITEM.TV,
        CONTENT_KEY_RADIO to MENU_ITEM.RADIO,
        CONTENT_KEY_JEUNESSE to MENU_ITEM.JEUNESSE,
        CONTENT_KEY_AFRICAN_SERIES to MENU_ITEM.AFRICAN_SERIES,
        CONTENT_KEY_TELENOVELAS to MENU_ITEM.TELENOVELAS,
        CONTENT_KEY_INTERNATIONAL_SERIES to MENU_ITEM.INTERNATIONAL_SERIES,
        CONTENT_KEY_DOCUMENTARY to MENU_ITEM.DOCUMENTARY,
        CONTENT_KEY_LONG_METRAGE to MENU_ITEM.LONG_METRAGE,
        CONTENT_KEY_VIDEO to MENU_ITEM.VIDEO,
        CONTENT_KEY_YELLO_EVENT to MENU_ITEM.YELLO_EVENT
    )


    /**
     * Keys are product identifiers and values are display labels. Two identifiers, the plain 7d
     * one and the tv.7d one, share the label "Abonnement TV hebdomadaire", so a lookup from label
     * back to identifier is ambiguous. Many promotional labels end with a trailing space that
     * exact comparisons must include.
     */
    val products = hashMapOf(
        "com.dalravan.mtnci.1d" to "Forfait TV un jour",
        "com.dalravan.mtnci.7d" to "Abonnement TV hebdomadaire",
        "com.dalravan.mtnci.1m" to "Abonnement par mensuel",
        "com.dalravan.mtnci.tv.1d" to "Abonnement TV journalier",
        "com.dalravan.mtnci.tv.7d" to "Abonnement TV hebdomadaire",
        "com.dalravan.mtnci.tv.1m" to "Abonnement TV mensuel",
        "com.dalravan.mtnci.video.1d" to "Abonnement Vidéo journalier",
        "com.dalravan.mtnci.video.7d" to "Abonnement Vidéo hebdomadaire",
        "com.dalravan.mtnci.video.1m" to "Abonnement Vidéo mensuel",
        "com.dalravan.mtnci.full.1d" to "Abonnement TV & Vidéo journalier",
        "com.dalravan.mtnci.full.7d" to "Abonnement TV & Vidéo hebdomadaire",
        "com.dalravan.mtnci.full.1m" to "Abonnement TV & Vidéo mensuel",
        "com.dalravan.mtnci.ninatv.1d" to "Abonnement NinaTV journalier",
        "com.dalravan.mtnci.ninatv.7d" to "Abonnement NinaTV hebdomadaire",
        "com.dalravan.mtnci.ninatv.1m" to "Abonnement NinaTV mensuel",
        "com.dalravan.mtnci.tryout.1d" to "Offre decouverte ",
        "com.dalravan.mtnci.coupon.tvvideo.1d" to "Promotion TV+Video un jour ",
        "com.dalravan.mtnci.coupon.tvvideo.7d" to "Promotion TV+Video sept jours ",
        "com.dalravan.mtnci.coupon.tvvideo.1m" to "Promotion TV+Video un mois ",
        "com.dalravan.mtnci.coupon.tv.1d" to "Promotion TV un jour ",
        "com.dalravan.mtnci.coupon.tv.7d" to "Promotion TV sept jours ",
        "com.dalravan.mtnci.coupon.tv.1m" to "Promotion TV un mois ",
        "com.dalravan.mtnci.coupon.video.1d" to "Promotion Video un jour ",
        "com.dalravan.mtnci.coupon.video.7d" to "Promotion Video sept jours ",
        "com.dalravan.mtnci.coupon.video.1m" to "Promotion Video un mois ",
        "com.dalravan.mtnci.coupon.ninatv.1d" to "Promotion NINATV un jour ",
        "com.dalravan.mtnci.coupon.ninatv.7d" to "Promotion NINATV sept jours ",
        "com.dalravan.mtnci.coupon.ninatv.1m" to "Promotion NINATV un mois ",
        "com.dalravan.mtnci.coupon.vip.1d" to "Promotion VIP un jour ",
        "com.dalravan.mtnci.coupon.vip.7d" to "Promotion VIP sept jours ",
        "com.dalravan.mtnci.coupon.vip.1m" to "Promotion VIP un mois "
    )


}
