/*
 * Checks the settings file round trip in a temporary folder. saveServer writes a WC24hServer, and
 * loadServer fills an existing one and returns 1 on success or 0 for a missing or unreadable file.
 * Absent elements get defaults instead of keeping old values.
 */
package com.example.wc24h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings file: what saveServer writes and loadServer reads back. */
@RunWith(RobolectricTestRunner.class)
public class WC24hServerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savedSettingsLoadBackFieldForField() {
        // Distinct non-default values in every field, so a swapped or dropped field shows.
        WC24hServer saved = new WC24hServer("10.0.0.7", false, 2, 1, 4, 63, 5, 17, 9, true);
        assertTrue(WC24hServer.saveServer(saved, folder.getRoot(), "Server.xml"));
        WC24hServer loaded = new WC24hServer();
        assertEquals(1, WC24hServer.loadServer(loaded, folder.getRoot(), "Server.xml"));
        assertEquals("10.0.0.7", loaded.ipaddress);
        assertFalse(loaded.isWC24h);
        assertEquals(2, loaded.displayMode);
        assertEquals(1, loaded.colorAnimationMode);
        assertEquals(4, loaded.animationMode);
        assertEquals(63, loaded.red);
        assertEquals(5, loaded.green);
        assertEquals(17, loaded.blue);
        assertEquals(9, loaded.brightness);
        assertTrue(loaded.automaticBrightness);
    }

    @Test
    public void fieldsThatAServerLeavesOutTakeTheDefaults() throws Exception {
        // Start from non-default values to show that loading resets absent fields rather than
        // keeping them.
        WC24hServer loaded = new WC24hServer("old", false, 2, 1, 4, 63, 5, 17, 9, true);
        assertEquals(1, load(loaded, "<WC24h><server><red>12</red></server></WC24h>"));
        // Absent fields get an empty address, type true, brightness 15, and zero or false
        // elsewhere.
        assertEquals("", loaded.ipaddress);
        assertTrue(loaded.isWC24h);
        assertEquals(12, loaded.red);
        assertEquals(0, loaded.green);
        assertEquals(0, loaded.animationMode);
        assertEquals(15, loaded.brightness);
        assertFalse(loaded.automaticBrightness);
    }

    @Test
    public void aMissingOrBrokenFileLoadsNothing() throws Exception {
        // Covers a missing file, a non-numeric value and unclosed XML.
        assertEquals(0, WC24hServer.loadServer(new WC24hServer(), folder.getRoot(), "Server.xml"));
        assertEquals(0, load(new WC24hServer(), "<WC24h><server><red>rot</red></server></WC24h>"));
        assertEquals(0, load(new WC24hServer(), "<WC24h><server>"));
    }

    private int load(WC24hServer server, String xml) throws Exception {
        // Overwrites the file each call, so tests can load several contents in turn.
        Files.write(new File(folder.getRoot(), "Server.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return WC24hServer.loadServer(server, folder.getRoot(), "Server.xml");
    }
}
