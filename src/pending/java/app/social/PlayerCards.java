/*
 * Looks up entries by key through card.a to decide whether a card is a Vine player card and to
 * fetch its stream URL, site id and image.
 */
package app.social;

import com.twitter.sdk.android.core.models.B_2;
import com.twitter.sdk.android.core.models.d_2;
import com.twitter.sdk.android.core.models.k_2;

/**
 * Provide methods to help interact with player cards.
 */
public class PlayerCards {

    public static final String CARD_VINE = "vine";
    public static final String CARD_PLAYER = "player";
    public static final long VINE_SITE_ID = 586671909;

    /**
     * Returns false when the site entry is absent or its id is not a number, instead of throwing.
     */
    public static boolean isVineSite(d_2 card) {
        final B_2 site = (B_2)card.a.b("site");
        if (site != null) {
            try {
                return Long.parseLong(site.a) == VINE_SITE_ID;
            } catch (NumberFormatException e) {
                // a non-numeric site id is not the Vine site
            }
        }
        return false;
    }

    /**
     * Both tests must pass, so a player card whose site id differs from VINE_SITE_ID returns
     * false.
     */
    public static boolean isPlayerCard(d_2 card) {
        return (PlayerCards.CARD_PLAYER.equals(card.b) || PlayerCards.CARD_VINE.equals(card.b)) &&
                isVineSite(card);
    }

    public static String getPlayerStreamUrl(d_2 card) {
        return (String) card.a.b("player_stream_url");
    }

    public static String getSiteId(d_2 card) {
        final B_2 site = (B_2)card.a.b("site");
        return site.a;
    }

    public static k_2 getPlayerImage(d_2 card) {
        return (k_2) card.a.b("player_image");
    }
}
