/*
 * Checks the Password panel's dialogs and how a password picks the access level, against a device
 * process that StandIn starts through Ui.startAndReceive. dialog drives a dialog from its button
 * to OK and waits for the transfers it starts; handshake starts a command sequence with a password
 * code and reads Stm.writeAccess; access places a stored code in cfgMem and a typed code in
 * Stm.password, runs AccessAdapter, and reads the level from the window title.
 */
package common;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class PasswordTest extends Ui {

    static int code(String p) {
        return Stm.passConvert(p.toCharArray());
    }

    /** Clicks the Password panel's button, types the texts in the dialog's fields, presses OK, waits for the transfers. */
    static void dialog(String button, String title, String... texts) throws Exception {
        // Text fields are filled in component order, so texts must be given in the order the
        // dialog lays its fields out.
        onEdt(() -> button(Stm.panels[2], button).doClick());
        flush();
        onEdt(() -> {
            Container f = frame(title);
            int i = 0;
            for (Component x : all(f, new ArrayList<Component>()))
                if (x instanceof JTextField) ((JTextField) x).setText(texts[i++]);
            button(f, "OK").doClick();
        });
        String msg = "";
        // Up to 300 polls of 100 ms: a finished task that was not canceled has its message kept
        // and is stopped, as the user would close it.
        for (int i = 0; i < 300; i++) {
            Thread.sleep(100);
            if (ProgressBar.task.isDone() && !ExceptionMessage.canceled) {
                msg = ExceptionMessage.taskOutput.getText();
                ProgressTask.stop();
            } else if (!ProgressBar.frame.isVisible()) {
                flush();
                // Checked again after flush so a transfer queued on the event thread but not yet
                // shown is still waited for.
                if (!ProgressBar.frame.isVisible()) break;
            }
        }
        // An empty message means no transfer ended with an error.
        assertEquals("", msg);
    }

    static boolean handshake(String p) throws Exception {
        new CommonDeviceCommands(new LocalSession()).startNewCommandSequence(code(p), 1, true);
        return Stm.writeAccess;
    }

    static String title() {
        return Stm.mainFrame.getTitle();
    }

    @Test
    void enterPasswordGivesItsAccess() throws Exception {
        startAndReceive("full", "--type", "PDH-E3");
        File mcf = new File(Stm.dirForCfgFiles, "1234.mcf");
        byte[] saved = Files.readAllBytes(mcf.toPath());
        // Zeroing cfgMem shows that entering a password neither receives nor rewrites the saved
        // 1234.mcf.
        Arrays.fill(Stm.cfgMem, (byte) 0);     // as at a new start, before any receive
        dialog("Enter Password", "Enter Password", "full");
        assertNull(frame("Enter Password"));
        assertEquals("Control Panel  Full Access", title());
        assertArrayEquals(saved, Files.readAllBytes(mcf.toPath()));
        assertEquals(0, Stm.cfgMem[4007]);
        assertSame("OK", receive("full")[0]);
        assertSame("OK", run(new Download(0, 31, 128), null)[0]);
        dialog("Enter Password", "Enter Password", "monitor");
        assertEquals("Control Panel  Monitoring Access", title());
        // A download with the monitoring password returns the device's refusal as its last
        // message.
        assertTrue(run(new Download(0, 31, 128), null)[1].contains("This function requires full access password"));
        dialog("Enter Password", "Enter Password", "admin");
        assertEquals("Control Panel  Admin Access", title());
    }

    @Test
    void changePasswordsNeedsTheOldAdmin() throws Exception {
        startAndReceive("full", "--admin", "a1");
        String log = standIn.log();
        dialog("Change Passwords", "Enter Passwords", "admin", "a2", "f2", "m2");
        // A wrong old admin password shows a message, closes the dialog and sends nothing: the
        // device log stays the same.
        assertEquals("Wrong admin password", closeDialog());
        assertNull(frame("Enter Passwords"));
        assertEquals(log, standIn.log());
        assertTrue(handshake("a1"));
        dialog("Change Passwords", "Enter Passwords", "a1", "a2", "f2", "m2");
        assertNull(frame("Enter Passwords"));
        // After the change a2 and f2 give write access, while the old a1, the old full and the
        // monitoring m2 do not.
        assertTrue(handshake("a2") & handshake("f2"));
        assertFalse(handshake("a1") | handshake("full") | handshake("m2"));
    }

    @Test
    void snmpCommunityReachesTheDevice() throws Exception {
        startAndReceive("full", "--snmp");
        onEdt(() -> ((Password) Stm.panels[2]).start());
        assertTrue(button(Stm.panels[2], "Set SNMP write community").isVisible());
        dialog("Set SNMP write community", "SNMP write community", "w-comm");
        assertSame("OK", receive("full")[0]);
        // The received image holds the written community at 0xFD0.
        assertEquals("w-comm", Stm.getStringFromCfg(0xFD0));
        stopStandIn();
        // A device started without --snmp hides the community button.
        startAndReceive("full");
        onEdt(() -> ((Password) Stm.panels[2]).start());
        assertFalse(button(Stm.panels[2], "Set SNMP write community").isVisible());
    }

    String access(String stored, String typed) {
        // The stored code goes low byte first into cfgMem[4020] and cfgMem[4021].
        Stm.cfgMem[4020] = (byte) code(stored);
        Stm.cfgMem[4021] = (byte) (code(stored) >> 8);
        Stm.password = code(typed);
        new AccessAdapter().actionPerformed(new ActionEvent(this, 0, "Monitoring Access"));
        // "Control Panel  " is 15 characters, so substring(15) leaves only the access level.
        return title().substring(15);
    }

    @Test
    void rules() throws Exception {
        Stm.backupCfg = false;
        Stm.writeAccess = true;
        // With writeAccess set, a typed code equal to the stored one gives Admin Access and any
        // other gives Full Access; two empty passwords also give Full Access, not Admin; without
        // writeAccess the level is Monitoring Access.
        assertEquals("Admin Access", access("admin", "admin"));
        assertEquals("Full Access", access("admin", "full"));
        assertEquals("Full Access", access("", ""));
        Stm.writeAccess = false;
        assertEquals("Monitoring Access", access("admin", "monitor"));
    }
}
