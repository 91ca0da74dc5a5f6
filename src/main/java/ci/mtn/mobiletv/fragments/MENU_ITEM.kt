package ci.mtn.mobiletv.fragments

/**
 * The screens the drawer and the content open; the content menus are keyed in
 * ConfigApp.listContentKey.
 */
enum class MENU_ITEM(val title: String) {
    HOME("ACCUEIL"),
    TV("TV"),
    RADIO("RADIO"),
    YELLO_EVENT("YELLO EVENTS"),
    TELENOVELAS("TELENOVELAS"),
    AFRICAN_SERIES("SÉRIES AFRICAINES"),
    INTERNATIONAL_SERIES("SÉRIES INTERNATIONALES"),
    LONG_METRAGE("LONGS MÉTRAGES"),
    DOCUMENTARY("DOCUMENTAIRES"),
    JEUNESSE("JEUNESSE"),
    VIDEO("VIDÉOS"),
    PREMIUM("PREMIUM"),
    MY_ACCOUNT("MON COMPTE"),
    SUBSCRIPTION("ABONNEMENTS"),
    SUBSCRIPTION_NINA_TV("NINA TV"),
    EPG("PROGRAMME TV"),
    CONTACT("CONTACT"),
    FAQ("FAQ"),
    INFOS("INFORMATIONS")
}
