/*
 * Builds request URLs by appending path segments to a base URL. It also builds a User-Agent header
 * value from a product name, a version and device fields, then reduces that value to printable
 * ASCII so it can be sent as an HTTP header.
 */
package app.social;

import android.net.Uri;
import android.os.Build;

import java.text.Normalizer;

public class ApiUrlBuilder
{
    public static final String API_HOST = "api.twitter.com";
    public static final String API_BASE_URL = "https://" + API_HOST;
    public final String baseUrl;

    public ApiUrlBuilder()
    {
        this(API_BASE_URL);
    }

    public ApiUrlBuilder(String baseUrl)
    {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl()
    {
        return baseUrl;
    }

    /**
     * Parses the base URL into a fresh builder on each call, so callers can add query parameters
     * without affecting later calls. Each segment goes through appendPath, which encodes it, and a
     * null array returns the bare base URL.
     */
    public Uri.Builder appendPaths(String... paths)
    {
        final Uri.Builder urlBuilder = Uri.parse(getBaseUrl()).buildUpon();
        if (paths != null) {
            for (String path : paths) {
                urlBuilder.appendPath(path);
            }
        }
        return urlBuilder;
    }

    public static String buildUserAgent(String productName, String productVersion) {
        // Result shape: name/version MODEL/RELEASE (MANUFACTURER;MODEL;BRAND;PRODUCT), with the
        // model appearing twice.
        final StringBuilder userAgentBuilder = new StringBuilder(productName)
                .append('/')
                .append(productVersion)
                .append(' ');

        // Build Signature
        userAgentBuilder.append(Build.MODEL)
                .append('/')
                .append(Build.VERSION.RELEASE)
                .append(' ')
                .append('(')
                .append(Build.MANUFACTURER)
                .append(';')
                .append(Build.MODEL)
                .append(';')
                .append(Build.BRAND)
                .append(';')
                .append(Build.PRODUCT)
                .append(')');


        return normalizeHeader(userAgentBuilder.toString());
    }

    public static String normalizeHeader(String textToNormalize) {
        // Decompose characters with NFD so diacritics become separate combining marks,
        // then keep only the printable ASCII characters (code points 0x20 to 0x7E).
        textToNormalize = Normalizer.normalize(textToNormalize, Normalizer.Form.NFD);
        return keepPrintableAscii(textToNormalize);
    }

    public static String keepPrintableAscii(String input) {
        final StringBuilder output = new StringBuilder(input.length());
        for (int i = 0; i < input.length(); i++) {
            final char c = input.charAt(i);
            // Example: after NFD an e with an acute accent becomes e plus U+0301, and only the e
            // survives; tabs, newlines and DEL are dropped as well.
            if (c > 0x1F && c < 0x7F) {
                output.append(c);
            }
        }
        return output.toString();
    }
}
