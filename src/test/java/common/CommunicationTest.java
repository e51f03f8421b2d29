package common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CommunicationTest extends Ui {
    static StandIn standIn;

    @BeforeAll
    static void start() throws Exception {
        standIn = StandIn.start("--id", "4a21");
    }

    @AfterAll
    static void stop() throws Exception {
        standIn.stop();
    }

    @Test
    void receiveButtonReadsTheLocalStation() throws Exception {
        Stm.calledStationNum = 0;
        Stm.password = Stm.passConvert("full".toCharArray());
        // The description file is named after the unit id.
        Files.write(new File(Stm.dirForCfgFiles, "4a21.dsc").toPath(), "slot 1\nbrdid\n1 Line A\n".getBytes());
        File mcf = new File(Stm.dirForCfgFiles, "4a21.mcf");
        onEdt(() -> Stm.receiveButton.doClick());
        assertEquals("Receiving from Stm", ProgressBar.frame.getTitle());
        // This waits up to 10 s for the progress window to close.
        for (int i = 0; i < 100 && ProgressBar.frame.isShowing(); i++) Thread.sleep(100);
        flush();
        assertTrue(mcf.isFile());
        assertEquals("Line A", Stm.descriptions.getName(0, 0));
        assertEquals(5, Stm.stationData[3]);
        assertEquals("Control Panel  Full Access", Stm.mainFrame.getTitle());
        About about = (About) Stm.panels[9];
        about.start();
        java.awt.EventQueue.invokeLater(() -> about.deviceButton.doClick());
        String info = closeDialog();
        assertTrue(info.contains("Device type: STM1_63xE1"), info);
        // The About dialog shows the unit id in upper-case hex.
        assertTrue(info.contains("Unit ID: 03094A21"), info);
        assertTrue(info.contains("Firmware date: 2014-03-12"), info);
    }

    @Test
    void receiveFromTheRemoteStationWithFilesOverHttp() throws Exception {
        Stm.calledStationNum = 2;
        Stm.txrxHDLC = 1;
        Stm.http = true;
        Files.write(new File(standIn.dir, "2.dsc").toPath(), "slot 1\nbrdid\n3 Remote\n".getBytes());
        String[] r = receive("full");
        Stm.calledStationNum = 0;
        Stm.http = false;
        assertSame("OK", r[0]);
        assertEquals(0x22, Stm.cfgMem[4007]);
        assertTrue(new File(standIn.dir, "4a22.mcf").isFile());
        assertEquals("Remote", Stm.descriptions.getName(0, 0));
        Stm.http = true;
        // The last line of this file does not parse, so only the "3 Remote" entry is kept.
        Files.write(new File(standIn.dir, "2.dsc").toPath(), "slot 1\n3 Remote\nx Bad\n".getBytes());
        Stm.descriptions.readFromFile("2.dsc", "", false);
        Stm.http = false;
        assertEquals(1, Stm.descriptions.list[0].size());
    }

    @Test
    void sendIsKeptWithFullAccessAndRefusedOtherwise() throws Exception {
        assertSame("OK", receive("full")[0]);
        // The 'Q' survives a receive that follows the send, which shows the device stored it.
        Stm.cfgMem[100] = 'Q';
        assertSame("OK", run(new Download(0, 20, 128), null)[0]);
        Stm.cfgMem[100] = ' ';
        assertSame("OK", receive("full")[0]);
        assertEquals('Q', Stm.cfgMem[100]);

        Stm.password = Stm.passConvert("monitor".toCharArray());
        // With the monitor password the send is refused and the title shows monitoring access.
        assertEquals("This function requires full access password", run(new Download(0, 20, 128), null)[1]);
        assertEquals("Control Panel  Monitoring Access", Stm.mainFrame.getTitle());

        Stm.password = Stm.passConvert("full".toCharArray());
        // A changed type byte makes the configuration invalid, and 0x09 restores it.
        Stm.cfgMem[3906] = 0x0c;
        assertEquals("Trying to send invalid configuration!", run(new Download(0, 20, 128), null)[1]);
        Stm.cfgMem[3906] = 0x09;
        // A different Upload.muxId makes the device look like another unit, so a receive is
        // required before sending.
        Upload.muxId = 0x4a20;
        String[] r = run(new Download(0, 20, 128), null);
        assertEquals("Receive old configuration before Send new configuration!", r[1]);
        assertNotSame("OK", r[0]);
    }

    @Test
    void stoppedStandInEndsInLocalCommunicationError() throws Exception {
        StandIn gone = StandIn.start();
        gone.stop();
        String[] r = receive("full");
        assertNotSame("OK", r[0]);
        assertEquals("Local communication error", r[1]);
        HttpIF.socketDstPort = standIn.port;
    }

    @Test
    void proxyCommandAndRemoteQuery() throws Exception {
        Stm.password = Stm.passConvert("full".toCharArray());
        run(new ProxyCmd("route add 2"), null);
        assertTrue(standIn.log().contains("Proxy command: route add 2"));
        // Asking about station 0 returns 2 and sets stationData[10], while station 3 throws.
        assertEquals(2, new CommonDeviceCommands(new LocalSession()).whoIsRemote(0));
        assertEquals(1, Stm.stationData[10]);
        assertThrows(CommunicationError.class, () -> new CommonDeviceCommands(new LocalSession()).whoIsRemote(3));
    }

    /** A link that keeps the last frame and gives a prepared answer. */
    static class Link extends AnyCommunication {
        short[] sent;
        byte[] answer;

        public String send(int output) {
            return "OKAY";
        }

        public String send(byte output) {
            return "OKAY";
        }

        /**
         * The first lenght shorts are kept as sent, and the prepared answer is copied in as if it
         * had been received.
         */
        public String sendArray(short[] output, int lenght) {
            sent = java.util.Arrays.copyOf(output, lenght);
            numOfReceivedBytes = answer.length;
            System.arraycopy(answer, 0, receivedAnswer, 0, answer.length);
            return "OKAY";
        }
    }

    @Test
    void framesAndAnswerChecks() throws Exception {
        LocalSession lcl = new LocalSession();
        Link link = new Link();
        lcl.anyCommunication = link;
        link.answer = new byte[] {0x24, 0, 7, 8};
        short[] ans = lcl.SendAndReceive(new short[] {0x24, 1, 5}, (short) 0x74);
        // The sent frame is the three payload shorts behind a four-short header that carries the
        // command 0x74.
        assertArrayEquals(new short[] {0x59, 1, 0x74, 2, 0x24, 1, 5}, link.sent);
        assertEquals(8, ans[3]);
        link.answer = new byte[] {0x01, (byte) 0xF5, (byte) 0xA2, 0x74};
        // The answer byte 0xF5 comes back unsigned.
        assertEquals(0xF5, lcl.SendAndReceive(new short[] {1, 0, 0}, (short) 0xFF)[1]);
        link.answer = new byte[] {0x43, (byte) 0xE2, 0, 0};
        // Three answers are rejected with CommunicationError: one starting 0x43 with 0xE2, one
        // starting 0x42, and one only two bytes long.
        assertThrows(CommunicationError.class, () -> lcl.higherLayer((short) 1, null));
        link.answer = new byte[] {0x42, 0, 0, 0};
        assertThrows(CommunicationError.class, () -> lcl.higherLayer((short) 1, null));
        link.answer = new byte[] {0x43, 0};
        assertThrows(CommunicationError.class, () -> lcl.higherLayer((short) 1, null));
    }
}
