package weps.ws.Csip.utils;

/**
 * URL helpers for the CSIP services.
 */
public class WepsCsipUtil {

    private static final String[] PROTOCOLS = {"http://", "https://"};

    /**
     * "http://" or "https://" as the URL begins, else null.
     */
    public static String getUrlProtocol(String url) {
        for (String protocol : PROTOCOLS) {
            if (url.startsWith(protocol)) {
                return protocol;
            }
        }
        return null;
    }

    /**
     * The URL without its protocol, so that the protocol and this joined give the URL back.
     */
    public static String stripUrlProtocol(String url) {
        String protocol = getUrlProtocol(url);
        // A URL without a known protocol comes back unchanged, e.g. "host/x" stays "host/x".
        return protocol == null ? url : url.substring(protocol.length());
    }
}
