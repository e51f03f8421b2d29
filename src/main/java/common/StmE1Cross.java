package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.NumberFormatter;

/**
 * Cross-connect view of both STM-1 types: 63 E1 interfaces, or 16 E1 interfaces and the LAN
 * (its two bytes at cfgMem 2368..2369). Per interface row i the TS link is kept at 2240+i and
 * I/F sel at 2304+i.
 */
public class StmE1Cross extends StmCross {
    JFormattedTextField lan[];

    public StmE1Cross(boolean withLan) {
        tables[0] = new JTable(new IFTableModel(withLan ? 16 : 63));
        tables[0].getColumnModel().getColumn(colIFnum).setPreferredWidth(50);
        tables[0].getColumnModel().getColumn(colIFtype).setPreferredWidth(90);
        tables[0].getColumnModel().getColumn(colSelIF).setPreferredWidth(50);
        tables[0].getColumnModel().getColumn(colTS).setPreferredWidth(50);
        JPanel lanPane = null;
        if (withLan) {
            lanPane = new JPanel();
            lanPane.setLayout(new BoxLayout(lanPane, BoxLayout.LINE_AXIS));
            lanPane.add(new JLabel("LAN "));
            lan = new JFormattedTextField[2];
            for (int j = 0; j < 2; j++) {
                NumberFormatter byteFormatter = new NumberFormatter();
                byteFormatter.setMinimum(0);
                byteFormatter.setMaximum(255);
                lan[j] = new JFormattedTextField(byteFormatter);
                lan[j].setValue(0);
                lan[j].addPropertyChangeListener("value", this);
                lanPane.add(lan[j]);
            }
        }
        StmCrossInit(lanPane);
        stmAlarms.addActionListener(new StmE1Cross_stmAlarms_actionAdapter());
        // A link's colour depends on the other table's value, so each table repaints the other.
        tables[0].getModel().addTableModelListener(new StmE1Cross_repaint_adapter(1));
        tables[1].getModel().addTableModelListener(new StmE1Cross_repaint_adapter(0));
    }

    public void loadCfg() {
        super.loadCfg();
        for (int i = 0; i < tables[0].getRowCount(); i++) {
            ts[i] = Stm.B2I(Stm.cfgMem[2240 + i]);
            tables[0].setValueAt(ts[i], i, colTS);
            iFsel[i] = Stm.B2I(Stm.cfgMem[2304 + i]);
            tables[0].setValueAt(iFsel[i] == 1, i, colSelIF);
        }
        if (lan != null)
            for (int j = 0; j < 2; j++) lan[j].setValue(Stm.B2I(Stm.cfgMem[2368 + j]));
    }

    public void applyButton_actionPerformed() {
        super.applyButton_actionPerformed();
        for (int i = 0; i < tables[0].getRowCount(); i++) {
            Stm.cfgMem[2240 + i] = (byte) ts[i];
            Stm.cfgMem[2304 + i] = (byte) iFsel[i];
        }
        if (lan != null)
            for (int j = 0; j < 2; j++) Stm.cfgMem[2368 + j] = (byte) ((Number) lan[j].getValue()).intValue();
    }

    /**
     * Column of the links in table t: TS in the left one, I/F in the right one.
     */
    int linkCol(int t) {
        return t == 0 ? colTS : colIF;
    }

    /**
     * Asks before "Put selection" overwrites links: those of the target block and, when dir, those
     * of the source rows.
     */
    public boolean checkOverlaping(int src, boolean dir) {
        int dest = src ^ 1;
        int n = selectedMaxRow[src] - selectedMinRow[src];
        String st = "";
        for (int i = 0; i <= n; i++) {
            if (tables[dest].getValueAt(selectedMinRow[dest] + i, linkCol(dest)).hashCode() != 0)
                st += " " + tables[dest].getColumnName(0) + " " + tables[dest].getValueAt(selectedMinRow[dest] + i, 0);
            if (dir && tables[src].getValueAt(selectedMinRow[src] + i, linkCol(src)).hashCode() != 0)
                st += " " + tables[src].getColumnName(0) + " " + tables[src].getValueAt(selectedMinRow[src] + i, 0);
        }
        if (st.length() == 0) return true;
        return JOptionPane.showConfirmDialog(new JFrame(), "Already linked:" + st + "\nOverwrite?",
                "Put selection", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    /**
     * Sets the selected rows' links to 0 and, when dir, the rows of the other table that point
     * back at them.
     */
    public void clearTimeslots(int src, boolean dir) {
        int dest = src ^ 1;
        for (int i = selectedMinRow[src]; i <= selectedMaxRow[src]; i++) {
            int link = tables[src].getValueAt(i, linkCol(src)).hashCode();
            tables[src].setValueAt(0, i, linkCol(src));
            if (dir && link != 0 && link <= tables[dest].getRowCount()
                    && tables[dest].getValueAt(link - 1, linkCol(dest)).hashCode() == i + 1)
                tables[dest].setValueAt(0, link - 1, linkCol(dest));
        }
    }

    public void duplicateTiTx(int row) {
        duplicate(row, colTI, tiTX[row]);
    }

    public void duplicateTiERX(int row) {
        duplicate(row, colERX, tiERX[row]);
    }

    /**
     * A trace typed into a row of a selected block goes into every row of the block. Only the
     * row being edited spreads, so the rows written here and loads from TI(RX) don't.
     */
    void duplicate(int row, int col, String st) {
        if (!tables[1].isEditing() || tables[1].getEditingRow() != row) return;
        int min = tables[1].getSelectionModel().getMinSelectionIndex();
        int max = tables[1].getSelectionModel().getMaxSelectionIndex();
        if (row < min || row > max) return;
        for (int i = min; i <= max; i++)
            if (i != row) tables[1].setValueAt(st, i, col);
    }

    class IFTableModel extends AbstractTableModel {
        private String[] columnNames = {"I/F No", "I/F type", "I/F sel", "TS"};

        private Object[][] data;

        IFTableModel(int rows) {
            data = new Object[rows][4];
            for (int i = 0; i < rows; i++) {
                data[i][colIFnum] = i + 1;
                data[i][colIFtype] = "      E1";
                data[i][colSelIF] = false;
                data[i][colTS] = 0;
            }
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public int getRowCount() {
            return data.length;
        }

        public String getColumnName(int col) {
            return columnNames[col];
        }

        public Object getValueAt(int row, int col) {
            return data[row][col];
        }

        public Class getColumnClass(int c) {
            return getValueAt(0, c).getClass();
        }

        /*
         * Only I/F sel is edited in place; links come from the popup.
         */
        public boolean isCellEditable(int row, int col) {
            return col == colSelIF;
        }

        public void setValueAt(Object value, int row, int col) {
            data[row][col] = value;
            fireTableCellUpdated(row, col);
        }
    }

    class StmE1Cross_repaint_adapter implements TableModelListener {
        int other;

        StmE1Cross_repaint_adapter(int other) {
            this.other = other;
        }

        public void tableChanged(TableModelEvent e) {
            tables[other].repaint();
        }
    }

    class StmE1Cross_stmAlarms_actionAdapter implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Disabling is deferred to the event thread, so the alarms window opens first.
            Stm.components.clear();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (Stm.crossFrame != null) {
                        Stm.setDisabledAll(Stm.deviceCfg.getComponents());
                    }
                    Stm.setDisabledAll(Stm.splitPane.getComponents());
                }
            });
            AlarmsSTM.createAndShowGUI();
            AlarmsSTM.mainPanel.start();
        }
    }
}
