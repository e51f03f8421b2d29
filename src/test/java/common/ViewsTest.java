/*
 * Checks the device views opened by New Device or by a receive, for the three device types in
 * TYPES. Helpers act as a user would: popup selects rows and picks a context-menu item, type moves
 * focus off a field so it commits, edit commits a table cell, and receive reuses or starts a
 * StandIn process and writes a names file first. Many steps end in a transfer or a message box,
 * read by Ui's transfer and closeDialog.
 */
package common;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ViewsTest extends Ui {
    /**
     * Same order as the radio buttons in newDevice, and each text is the title the view's frame
     * shows.
     */
    static final String[] TYPES = {"STM1_63xE1", "STM1_16xE1+LAN", "PDH-E3"};

    static StmCross stm() {
        return (StmCross) Stm.deviceCfg;
    }

    void receive(String... args) throws Exception {
        if (standIn == null) standIn = StandIn.start(args);
        // Written before each receive so row 0 of the view shows the name "Line A".
        Files.write(new File(Stm.dirForCfgFiles, "1234.dsc").toPath(), "slot 1\n0 Line A\n".getBytes());
        assertSame("OK", receive("full")[0]);
    }

    static void newDevice(int type) throws Exception {
        NewDevice n = (NewDevice) Stm.panels[0];
        onEdt(() -> new JRadioButton[] {n.stmE1, n.stmE1LAN, n.pdh}[type].setSelected(true));
        onEdt(n.newButton::doClick);
        flush();
    }

    /** Selects rows of the number column and picks an item of the popup, as a user would. */
    static void popup(int t, int min, int max, String item) throws Exception {
        JTable tb = stm().tables[t];
        onEdt(() -> {
            tb.requestFocusInWindow();
            // The first call selects row min, the second extends the selection to row max.
            tb.changeSelection(min, 0, false, false);
            tb.changeSelection(max, 0, false, true);
        });
        flush();
        // A right-button press at (5, 5) flagged as a popup trigger opens the table's popup menu.
        onEdt(() -> tb.dispatchEvent(new MouseEvent(tb, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3)));
        // Without a window manager the popup window takes the focus away; a user's table keeps it.
        onEdt(tb::requestFocusInWindow);
        flush();
        for (Component c : stm().popupCross.getComponents())
            if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(item)) SwingUtilities.invokeLater(((JMenuItem) c)::doClick);
        flush();
    }

    static void type(JTextField f, String text) throws Exception {
        onEdt(f::requestFocusInWindow);
        flush();
        onEdt(() -> {
            f.setText(text);
            // Moving focus to the send button commits the field's text.
            Stm.deviceCfg.send.requestFocusInWindow();
        });
        flush();
    }

    static void edit(JTable t, int row, int col, String text) throws Exception {
        onEdt(() -> {
            t.editCellAt(row, col);
            ((JTextField) t.getEditorComponent()).setText(text);
            t.getCellEditor().stopCellEditing();
        });
    }

    @Test
    void newDeviceOpensAnEmptyViewOfEachType() throws Exception {
        for (int i = 0; i < 3; i++) {
            // Writing is switched off first, so the isEnabled check shows that New Device turned
            // it on again.
            WriteCfg.allowSending(false);
            newDevice(i);
            assertEquals(TYPES[i], Stm.crossFrame.getTitle());
            assertTrue(Stm.crossFrame.isShowing() && WriteCfg.writeButton.isEnabled());
            JTable t = i < 2 ? stm().tables[0] : ((PdhCross) Stm.deviceCfg).table;
            // 63 rows for STM1_63xE1, 16 for the other two types.
            assertEquals(new int[] {63, 16, 16}[i], t.getRowCount());
            assertEquals(false, t.getValueAt(0, 2));
            if (i < 2) assertEquals(0, t.getValueAt(0, 3));
        }
        // An unknown type code in cfgMem[3906] makes InitCross show a message and leave no view;
        // it is queued because the message box is modal.
        Stm.cfgMem[3906] = 5;
        SwingUtilities.invokeLater(new InitCross());
        assertTrue(closeDialog().startsWith("Unknown device type 5"));
        assertNull(Stm.crossFrame);
    }

    @Test
    void receiveShowsTheViewWithNamesAndRefreshesThePanels() throws Exception {
        for (String type : TYPES) {
            About about = (About) Stm.panels[9];
            about.deviceButton.setEnabled(false);
            // With --used 2, row 1 is marked used and row 2 is not.
            receive("--type", type, "--used", "2");
            assertEquals(type, Stm.crossFrame.getTitle());
            JTable t = Stm.deviceCfg instanceof PdhCross ? ((PdhCross) Stm.deviceCfg).table : stm().tables[0];
            assertEquals("Line A", t.getValueAt(0, 1));
            assertEquals(true, t.getValueAt(1, 2));
            assertEquals(false, t.getValueAt(2, 2));
            assertTrue(about.deviceButton.isEnabled());
            stopStandIn();
        }
    }

    @Test
    void linksArePutAskedAboutAndCleared() throws Exception {
        Stm.allowBidir = true;
        newDevice(0);
        JTable l = stm().tables[0], r = stm().tables[1];
        popup(0, 0, 2, "Get selected");
        popup(1, 9, 9, "Put selection");
        // Rows 0 to 2 of the left table put at row 9 of the right link both ways: left column 3
        // holds 10, 11, 12 (right row plus one) and right column 1 holds 1, 2, 3.
        for (int i = 0; i < 3; i++) {
            assertEquals(10 + i, l.getValueAt(i, 3));
            assertEquals(1 + i, r.getValueAt(9 + i, 1));
        }
        assertEquals(Color.GREEN, stm().send.getBackground());
        popup(0, 0, 0, "Get selected");
        popup(1, 10, 10, "Put selection");
        // closeDialog dismisses the question without accepting, so row 10 keeps its link to 2.
        assertEquals("Already linked: TS No 11 I/F No 1\nOverwrite?", closeDialog());
        assertEquals(2, r.getValueAt(10, 1));
        popup(0, 0, 2, "Get selected");
        popup(1, 61, 61, "Put selection");
        // Three rows put at row 61 would reach row 64, past the last timeslot 63.
        assertEquals("Operation exceeds timeslot 63", closeDialog());
        popup(0, 5, 5, "Get selected");
        // A one-direction put sets the right side only, so left row 5 stays 0.
        popup(1, 40, 40, "Put selection - one direction");
        assertEquals(6, r.getValueAt(40, 1));
        assertEquals(0, l.getValueAt(5, 3));
        popup(0, 0, 2, "Clear selected");
        for (int i = 0; i < 3; i++) {
            assertEquals(0, l.getValueAt(i, 3));
            assertEquals(0, r.getValueAt(9 + i, 1));
        }
        // Clearing rows 0 to 2 clears both sides of those links and leaves the one-direction link
        // at row 40.
        assertEquals(6, r.getValueAt(40, 1));
        Stm.allowBidir = false;
    }

    @Test
    void tracesSelectionsAndLanAreSentAndReceivedBack() throws Exception {
        receive("--type", TYPES[1]);
        StmE1Cross c = (StmE1Cross) Stm.deviceCfg;
        Color normal = c.send.getBackground();
        type(c.mstitx, "RS trace too long");
        // The trace is cut to 15 characters: "RS trace too long" keeps "RS trace too lo".
        assertEquals("RS trace too lo", c.mstitx.getText());
        // Green marks edits not yet sent; a finished send restores the normal color.
        assertEquals(Color.GREEN, c.send.getBackground());
        edit(c.tables[1], 4, 2, "TU5");
        type(c.lan[1], "48");
        transfer(c.send);
        assertEquals(normal, c.send.getBackground());
        onEdt(() -> c.tables[0].setValueAt(true, 15, 2));     // an edit after a Send is sent too
        transfer(c.send);
        receive();
        StmE1Cross d = (StmE1Cross) Stm.deviceCfg;
        assertEquals("RS trace too lo", d.mstitx.getText());
        assertEquals("TU5", d.tables[1].getValueAt(4, 2));
        assertEquals(true, d.tables[0].getValueAt(15, 2));
        assertEquals(48, d.lan[1].getValue());
    }

    @Test
    void tiRxShowsTheReceivedTracesAndCopiesThemToErx() throws Exception {
        receive("--type", TYPES[0]);
        type(stm().vc4titx, "VC4 TX");
        popup(0, 0, 0, "Get selected");
        popup(1, 0, 0, "Put selection");
        edit(stm().tables[1], 0, 2, "TU1 TX");
        transfer(stm().send);
        transfer(stm().tiRx);
        TU_RX rx = TU_RX.mainPanel;
        assertEquals("TI (RX)", TU_RX.frame.getTitle());
        // Received traces are padded with spaces to 15 characters.
        assertEquals("VC4 TX         ", rx.vc4Rx.getText());
        assertEquals("OK", rx.vc4RxCRC.getText());
        assertEquals(1, rx.tirxTable.getRowCount());
        assertEquals("TU1 TX         ", rx.tirxTable.getValueAt(0, 2));
        assertEquals("OK", rx.tirxTable.getValueAt(0, 3));
        onEdt(rx.erx::doClick);
        assertEquals("VC4 TX         ", stm().vc4tierx.getText());
        assertEquals("TU1 TX         ", stm().tables[1].getValueAt(0, 3));
        onEdt(rx.close::doClick);
    }

    @Test
    void pdhViewSendsMtiAndSelectionsAndShowsMtiRx() throws Exception {
        receive("--type", TYPES[2]);
        PdhCross p = (PdhCross) Stm.deviceCfg;
        type(p.mstitx, "MTI12");
        type(p.mstierx, "ERX1");
        onEdt(() -> p.table.setValueAt(true, 15, 2));
        transfer(p.send);
        receive();
        PdhCross q = (PdhCross) Stm.deviceCfg;
        // This trace is cut to four characters, so "MTI12" comes back as "MTI1".
        assertEquals("MTI1", q.mstitx.getText());
        assertEquals("ERX1", q.mstierx.getText());
        assertEquals(true, q.table.getValueAt(15, 2));
        transfer(q.tiRx);
        assertEquals("MTI1", closeDialog());
    }

    @Test
    void aTraceTypedInASelectedBlockFillsTheBlock() throws Exception {
        newDevice(0);
        JTable r = stm().tables[1];
        for (int col = 2; col < 4; col++) {
            int k = col;
            // Rows 3 to 5 of the column are selected, and the edit at row 4 fills all three while
            // rows 2 and 6 stay empty.
            onEdt(() -> r.changeSelection(3, k, false, false));
            onEdt(() -> r.changeSelection(5, k, false, true));
            edit(r, 4, col, "T" + col);
            for (int i = 2; i < 7; i++) assertEquals(i > 2 && i < 6 ? "T" + col : "", r.getValueAt(i, col));
        }
        // Column 2 fills tiTX and column 3 fills tiERX, indexed by row.
        assertEquals("T2", stm().tiTX[5]);
        assertEquals("T3", stm().tiERX[3]);
    }
}
