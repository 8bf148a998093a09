package share2

/**
 * The share targets the panel offers: the first commit names each value and declares none.
 */
enum class ShareType {
    QQ, WEIXIN, WEIXIN_CIRCLE, WHATSAPP, TIKTOK, DISCORD, INS, TWITTER, FACEBOOK, MESSAGE,
    MORE, COPY_LINK, DOWN_LOAD, REPORT
}
