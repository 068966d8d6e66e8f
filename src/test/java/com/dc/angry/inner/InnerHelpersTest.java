/*
 * Checks the helpers that the started application registers, each fetched from ServiceFinderProxy
 * either by interface alone or by group, interface and name. The tests cover four areas: the
 * error-message lookup as the language changes, the event database's insert, read and drop cycle,
 * the compress handlers' round trips and their failure on cut-short input, and the crypto
 * handlers' round trip and key agreement. The compress and crypto tests share the DATA bytes,
 * which each handler must give back unchanged after a round trip.
 */
package com.dc.angry.inner;

import com.dc.angry.api.interfaces.ICompressHandler;
import com.dc.angry.api.interfaces.ICryptoHandler;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.helper.IErrorMsgHelper;
import com.dc.angry.api.service.helper.IEventDaoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The helpers the services rest on, as the started application registers them.
 */
@RunWith(RobolectricTestRunner.class)
public class InnerHelpersTest {

    /**
     * A small JSON record in UTF-8 with a long run of one letter, so the compressors have
     * something to shrink; the crypto test also searches for its act_id key to show that sealing
     * changed the bytes.
     */
    private static final byte[] DATA = "{\"act_id\":\"1403\",\"log\":\"aaaaaaaaaaaaaaaaaaaaaaaa\"}".getBytes(StandardCharsets.UTF_8);

    @Test
    public void errorMessagesAreLookedUpInTheLoadedLanguageElseTheKeyComesBack() {
        // The helper answers from the most recent successful load, so the order zh-tw, xx, en
        // shows both a switch that is refused and a switch that takes effect.
        IErrorMsgHelper messages = ServiceFinderProxy.findService(IErrorMsgHelper.class);
        messages.load("zh-tw");
        assertEquals("未知錯誤。", messages.getMessage("COMMON_UNKNOWN"));
        // a language without a file under assets/lang keeps the loaded one
        messages.load("xx");
        assertEquals("未知錯誤。", messages.getMessage("COMMON_UNKNOWN"));
        messages.load("en");
        assertEquals("Unknown error.", messages.getMessage("COMMON_UNKNOWN"));
        // A key missing from the loaded messages comes back as the key itself, not as null or an
        // empty string.
        assertEquals("NO_SUCH_KEY", messages.getMessage("NO_SUCH_KEY"));
    }

    @Test
    public void eventDbInsertsReadsAndDrops() {
        IEventDaoHelper events = ServiceFinderProxy.findService(IEventDaoHelper.class);
        // Before any insert the table reads as null rather than as an empty list, and deleteTable
        // brings it back to that state.
        assertNull(events.getAllData());
        events.insertData("event_7", "route", "{\"a\":1}", "1700000000");
        events.insertData("event_8", "route end", "{}", "1700000001");
        // Rows come back in insertion order: row 0 is event_7 with its JSON text kept as given,
        // and row 1 carries the second timestamp.
        List<IEventDaoHelper.EventInfo> rows = events.getAllData();
        assertEquals(2, rows.size());
        assertEquals("event_7", rows.get(0).eventId);
        assertEquals("{\"a\":1}", rows.get(0).jsonStr);
        assertEquals("1700000001", rows.get(1).timeStamp);
        events.deleteTable();
        assertNull(events.getAllData());
    }

    @Test
    public void compressHandlersRoundTripByName() throws Exception {
        for (String name : new String[]{"GZIP", "ZSTD", "NONE_COMPRESS"}) {
            // Handlers are looked up by name within the net group; the name is also the assertion
            // message, so a failed round trip says which handler broke.
            ICompressHandler handler = ServiceFinderProxy.findService("net", ICompressHandler.class, name);
            assertArrayEquals(name, DATA, handler.decompress(handler.compress(DATA)));
        }
    }

    @Test
    public void truncatedGzipFailsWithCompressException() throws Exception {
        ICompressHandler gzip = ServiceFinderProxy.findService("net", ICompressHandler.class, "GZIP");
        byte[] compressed = gzip.compress(DATA);
        try {
            // Cutting off the last 8 bytes removes the gzip trailer's checksum and length, so
            // decompression must fail, and the handler is expected to wrap the IOException in its
            // own CompressException.
            gzip.decompress(Arrays.copyOf(compressed, compressed.length - 8));
            fail();
        } catch (ICompressHandler.CompressException e) {
            assertTrue(e.getCause() instanceof IOException);
        }
    }

    @Test
    public void cryptoHandlersRoundTripByName() throws Exception {
        // The first argument of encrypt and decrypt is a client id; NONE_HANDLE must return DATA
        // after the pair.
        ICryptoHandler none = ServiceFinderProxy.findService("net", ICryptoHandler.class, "NONE_HANDLE");
        assertArrayEquals(DATA, none.decrypt(1, none.encrypt(1, DATA)));

        // two clients of one handler agree a key, as the client and the gateway do
        ICryptoHandler crypto = ServiceFinderProxy.findService("net", ICryptoHandler.class, "ENCRYPTION");
        // The first key is kept in a local before client 2's key is made, so that client 1
        // receives client 2's key and client 2 receives client 1's.
        String first = crypto.genClientPublicKey(1);
        crypto.setRemotePublicKey(1, crypto.genClientPublicKey(2));
        crypto.setRemotePublicKey(2, first);
        byte[] sealed = crypto.encrypt(1, DATA);
        // ISO-8859-1 maps each byte to one char, so plain act_id bytes would appear as that
        // substring; their absence shows the bytes were changed.
        assertFalse(new String(sealed, StandardCharsets.ISO_8859_1).contains("act_id"));
        // Sealing as client 1 and opening as client 2 works only if both sides derived the same
        // key.
        assertArrayEquals(DATA, crypto.decrypt(2, sealed));
        try {
            // Client 3 never exchanged keys, so no cipher exists for it and a CryptException
            // ending in CIPHER_NOT_FOUND is expected.
            crypto.encrypt(3, DATA);
            fail();
        } catch (ICryptoHandler.CryptException e) {
            assertTrue(e.getMessage().endsWith("CIPHER_NOT_FOUND"));
        }
    }
}
