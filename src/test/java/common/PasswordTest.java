package common;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PasswordTest {
    StandIn s;

    @BeforeAll
    static void show() throws Exception {
        Ui.show();
    }

    @AfterEach
    void stop() throws Exception {
        s.stop();
    }

    static int code(String p) {
        return Stm.passConvert(p.toCharArray());
    }

    static void receive() throws Exception {
        Stm.password = code("full");
        ClearCfg.run();
        assertSame("OK", Ui.run(new Upload(0, 32, 128), null)[0]);
    }

    static List<Component> all(Container c, List<Component> l) {
        for (Component x : c.getComponents()) {
            l.add(x);
            if (x instanceof Container) all((Container) x, l);
        }
        return l;
    }

    static JButton button(Container c, String text) {
        for (Component x : all(c, new ArrayList<Component>()))
            if (x instanceof JButton && text.equals(((JButton) x).getText())) return (JButton) x;
        return null;
    }

    static JInternalFrame frame(String title) {
        for (JInternalFrame f : Stm.desktopPane.getAllFrames())
            if (f.isShowing() && f.getTitle().equals(title)) return f;
        return null;
    }

    /** Clicks the Password panel's button, types the texts in the dialog's fields, presses OK, waits for the transfers. */
    static void dialog(String button, String title, String... texts) throws Exception {
        Ui.onEdt(() -> button(Stm.panels[2], button).doClick());
        Ui.flush();
        Ui.onEdt(() -> {
            Container f = frame(title);
            int i = 0;
            for (Component x : all(f, new ArrayList<Component>()))
                if (x instanceof JTextField) ((JTextField) x).setText(texts[i++]);
            button(f, "OK").doClick();
        });
        String msg = "";
        for (int i = 0; i < 300; i++) {
            Thread.sleep(100);
            if (ProgressBar.task.isDone() && !ExceptionMessage.canceled) {
                msg = ExceptionMessage.taskOutput.getText();
                ProgressTask.stop();
            } else if (!ProgressBar.frame.isVisible()) {
                Ui.flush();
                if (!ProgressBar.frame.isVisible()) break;
            }
        }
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
        s = StandIn.start("--type", "PDH-E3");
        receive();
        dialog("Enter Password", "Enter Password", "full");
        assertNull(frame("Enter Password"));
        assertEquals("Control Panel  Full Access", title());
        assertSame("OK", Ui.run(new Download(0, 31, 128), null)[0]);
        dialog("Enter Password", "Enter Password", "monitor");
        assertEquals("Control Panel  Monitoring Access", title());
        assertTrue(Ui.run(new Download(0, 31, 128), null)[1].contains("This function requires full access password"));
        dialog("Enter Password", "Enter Password", "admin");
        assertEquals("Control Panel  Admin Access", title());
    }

    @Test
    void emptyPasswordGivesMonitoring() throws Exception {
        s = StandIn.start();
        dialog("Enter Password", "Enter Password", "");
        assertEquals(0, Stm.password);
        assertEquals("Control Panel  Monitoring Access", title());
    }

    @Test
    void changePasswordsNeedsTheOldAdmin() throws Exception {
        s = StandIn.start("--admin", "a1");
        receive();
        String log = s.log();
        dialog("Change Passwords", "Enter Passwords", "admin", "a2", "f2", "m2");
        assertEquals("Wrong admin password", Ui.closeDialog());
        assertNull(frame("Enter Passwords"));
        assertEquals(log, s.log());
        assertTrue(handshake("a1"));
        dialog("Change Passwords", "Enter Passwords", "a1", "a2", "f2", "m2");
        assertNull(frame("Enter Passwords"));
        assertTrue(handshake("a2") & handshake("f2"));
        assertFalse(handshake("a1") | handshake("full") | handshake("m2"));
    }

    @Test
    void snmpCommunityReachesTheDevice() throws Exception {
        s = StandIn.start("--snmp");
        receive();
        Ui.onEdt(() -> ((Password) Stm.panels[2]).start());
        assertTrue(button(Stm.panels[2], "Set SNMP write community").isVisible());
        dialog("Set SNMP write community", "SNMP write community", "w-comm");
        receive();
        assertEquals("w-comm", Stm.getStringFromCfg(0xFD0));
        s.stop();
        s = StandIn.start();
        receive();
        Ui.onEdt(() -> ((Password) Stm.panels[2]).start());
        assertFalse(button(Stm.panels[2], "Set SNMP write community").isVisible());
    }

    String access(String stored, String typed) {
        Stm.cfgMem[4020] = (byte) code(stored);
        Stm.cfgMem[4021] = (byte) (code(stored) >> 8);
        Stm.password = code(typed);
        new AccessAdapter().actionPerformed(new ActionEvent(this, 0, "Monitoring Access"));
        return title().substring(15);
    }

    @Test
    void rules() throws Exception {
        assertEquals(0, code(""));
        assertTrue(code("a long password of many letters") <= 0xFFFF);
        assertNotEquals(code("full"), code("monitor"));
        s = StandIn.start();
        assertTrue(handshake("admin") & handshake("full"));
        assertFalse(handshake("monitor") | handshake("") | handshake("wrong"));
        Stm.backupCfg = false;
        Stm.writeAccess = true;
        assertEquals("Admin Access", access("admin", "admin"));
        assertEquals("Full Access", access("admin", "full"));
        assertEquals("Full Access", access("", ""));
        Stm.writeAccess = false;
        assertEquals("Monitoring Access", access("admin", "monitor"));
    }
}
