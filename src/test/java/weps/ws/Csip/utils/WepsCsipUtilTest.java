package weps.ws.Csip.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class WepsCsipUtilTest {

    @Test
    public void theProtocolAndTheRestJoinToTheUrl() {
        for (String url : new String[]{"http://host/csip/list", "https://host:8443/d"}) {
            assertEquals(url, WepsCsipUtil.getUrlProtocol(url) + WepsCsipUtil.stripUrlProtocol(url));
        }
        assertEquals("https://", WepsCsipUtil.getUrlProtocol("https://host"));
        assertNull(WepsCsipUtil.getUrlProtocol("ftp://host"));
        assertEquals("ftp://host", WepsCsipUtil.stripUrlProtocol("ftp://host"));
    }
}
