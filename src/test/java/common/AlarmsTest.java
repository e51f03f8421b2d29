package common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AlarmsTest extends Ui {

    @AfterEach
    void closeAlarms() throws Exception {
        // Any window a test leaves open is closed, so the next test starts with receive enabled.
        if (AlarmsPDH.frame != null) close((AlarmsPDH) AlarmsPDH.frame.getContentPane());
    }

    /** The view's "Status & Alarms" button. */
    static AlarmsPDH open() throws Exception {
        // PDH views expose pdhAlarms and STM views stmAlarms.
        onEdt(() -> (Stm.deviceCfg instanceof PdhCross ? ((PdhCross) Stm.deviceCfg).pdhAlarms
                : ((StmCross) Stm.deviceCfg).stmAlarms).doClick());
        flush();
        assertFalse(Stm.receiveButton.isEnabled());
        return (AlarmsPDH) AlarmsPDH.frame.getContentPane();
    }

    static void close(AlarmsPDH a) throws Exception {
        onEdt(() -> a.close.doClick());
        flush();
        assertTrue(Stm.receiveButton.isEnabled());
        assertNull(AlarmsPDH.frame);
    }

    /** Waits until the status cells of the rows read text. */
    static void until(AlarmsPDH a, String text, int... rows) throws Exception {
        String got = "";
        // This polls up to 150 times at 100 ms, about 15 s. Row cells of column 1 are joined with
        // "|", so text "OK" for rows 0 and 1 must read "OK|OK|".
        for (int t = 0; t < 150; t++) {
            got = "";
            for (int r : rows) got += a.table.getValueAt(r, 1) + "|";
            if (got.equals((text + "|").repeat(rows.length))) return;
            Thread.sleep(100);
        }
        fail(text + " expected, got " + got);
    }

    static void untilMsg(String text) throws Exception {
        // This waits up to 30 s, and the message must also appear inside the alarms frame.
        for (int t = 0; t < 300 && !ExceptionMessage.taskOutput.getText().equals(text); t++) Thread.sleep(100);
        assertEquals(text, ExceptionMessage.taskOutput.getText());
        assertTrue(SwingUtilities.isDescendingFrom(ExceptionMessage.taskOutput, AlarmsPDH.frame));
    }

    void lost(String list) throws Exception {
        Files.write(new File(standIn.dir, "lost.txt").toPath(), list.getBytes());
    }

    @Test
    void pdhShowsLostInputsUntilReset() throws Exception {
        startAndReceive("full", "--type", "PDH-E3", "--used", "1,2,3,5", "--lost", "2,5");
        AlarmsPDH a = open();
        assertEquals(17, a.table.getRowCount());
        // A current loss shows "LOS!". After the loss ends the cell keeps "LOS" until reset, and
        // unused E1 rows stay blank.
        until(a, "LOS!", 2, 5);        // row 0 is the E3 line, row i is E1 i
        until(a, "OK", 0, 1, 3);
        until(a, "", 4, 6, 16);
        lost("");
        until(a, "LOS", 2, 5);
        onEdt(() -> a.reset.doClick());
        until(a, "OK", 0, 1, 2, 3, 5);
        close(a);
        // Once the window is closed, changes to lost.txt no longer reach the cells, so row 1 still
        // reads "OK" after 1.5 s.
        lost("1");                     // no longer polled
        Thread.sleep(1500);
        until(a, "OK", 1);
    }

    @Test
    void stmShowsLineAndInterfaces() throws Exception {
        startAndReceive("full", "--type", "STM1_16xE1+LAN", "--used", "1,2", "--lost", "line,2");
        AlarmsPDH a = open();
        assertTrue(a instanceof AlarmsSTM);
        // Rows 0..2 are RS, MS and VC4, and E1 i is row i+2, so 16 E1s give 19 rows.
        assertEquals(19, a.table.getRowCount());
        until(a, "LOS!", 0, 4);        // RS, E1 2
        until(a, "AIS!", 1, 2);        // MS, VC4
        until(a, "OK", 3);
        until(a, "", 5, 18);
        lost("");
        until(a, "LOS", 0, 4);
        until(a, "AIS", 1, 2);
        onEdt(() -> a.reset.doClick());
        until(a, "OK", 0, 1, 2, 3, 4);
    }

    @Test
    void alarmsBeforeReceiveFromThatDevice() throws Exception {
        startAndReceive("full", "--type", "PDH-E3", "--id", "1111");
        // The device is replaced by one with another id, so alarms are refused until a new
        // receive.
        standIn.stop();
        standIn = StandIn.start("--type", "PDH-E3", "--id", "2222");
        open();
        untilMsg("Receive configuration before view alarms!");
    }

    @Test
    void lostLinkBlanksCellsAndSaysCommunicationError() throws Exception {
        startAndReceive("full", "--type", "PDH-E3", "--used", "1");
        AlarmsPDH a = open();
        until(a, "OK", 0, 1);
        standIn.stop();
        until(a, "", 0, 1);
        untilMsg("Communication error");
    }

    @Test
    void resetNeedsWriteAccess() throws Exception {
        startAndReceive("monitor", "--type", "PDH-E3", "--used", "1", "--lost", "1");
        AlarmsPDH a = open();
        until(a, "LOS!", 1);
        lost("");
        until(a, "LOS", 1);
        onEdt(() -> a.reset.doClick());
        Thread.sleep(1500);
        until(a, "LOS", 1);
        assertFalse(standIn.log().contains("Alarms reset"));
    }
}
