/*
 * Edits a PDH device's settings: the two 4-character fields M-TI(TX) and M-TI(ERX), plus a 16-row
 * table of E1 interfaces whose selection flags map one byte each into the shared Stm.cfgMem image.
 * loadCfg copies the image into the fields, the table and Stm.deviceCfg.iFsel, and any edit turns
 * the send button green. The send handler writes the UI back with applyButton_actionPerformed,
 * then runs a Download through ProgressBar, and an OK result restores the button colour. Two more
 * buttons upload a block to show the received M-TI, or open the PDH alarms window after disabling
 * the main window's components.
 */
package common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

public class PdhCross extends Device implements PropertyChangeListener{
    /**
     * These are model column indices and must match the order of columnNames in IFTableModel: 0 is
     * the number, 1 the type, 2 the selection.
     */
    final static int colIFtype=1;
    final static int colSelIF=2;
    final static int colIFnum=0;

    public JTable table;
    JButton tiRx = new JButton("M-TI(RX)");
    JButton pdhAlarms = new JButton("Status & Alarms");
    Color selColorInFocus;

    /**
     * Holds the send button's original background, so the colour can be restored after green has
     * marked unsent edits.
     */
    Color sendColor;

    JFormattedTextField mstitx = new JFormattedTextField();
    JFormattedTextField mstierx = new JFormattedTextField();
    JPanel northButtonPane;
    JPanel ifTableContainer;
    JPanel southButtonPane;

    /**
     * These hold the field texts as last loaded from the image, and propertyChange compares
     * against them to ignore events that leave the text unchanged.
     */
    String mstitxst="";
    String mstierxst="";

    public PdhCross() {
        table = new JTable(new IFTableModel());
        table.getColumnModel().getColumn(colSelIF).setPreferredWidth(50);
        table.getColumnModel().getColumn(colIFtype).setPreferredWidth(60);
        table.getColumnModel().getColumn(colIFnum).setPreferredWidth(50);
        send.addActionListener(new Pdh_send_actionAdapter());
        tiRx.addActionListener(new Pdh_tiRx_actionAdapter());

        sendColor = send.getBackground();

        northButtonPane = new JPanel();
        northButtonPane.setLayout(new BoxLayout(northButtonPane, BoxLayout.X_AXIS));
        northButtonPane.add(new JLabel("M-TI(TX) "));
        // The listener is registered for the value property, so it fires when the formatted field
        // commits a value rather than on every keystroke.
        mstitx.addPropertyChangeListener("value", this);
        northButtonPane.add(mstitx);
        mstitx.setText("");
        northButtonPane.add(new JSeparator(SwingConstants.VERTICAL));
        northButtonPane.add(new JLabel("M-TI(ERX) "));
        mstierx.addPropertyChangeListener("value", this);
        northButtonPane.add(mstierx);
        mstierx.setText("");
        northButtonPane.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));

        ifTableContainer = new JPanel();
        ifTableContainer.setLayout(new BorderLayout());
        ifTableContainer.add(table.getTableHeader(), BorderLayout.NORTH);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        Dimension size0w = table.getPreferredSize();
        Dimension size0h = table.getPreferredScrollableViewportSize();
        // The viewport keeps the table's preferred width but only 65% of the default scrollable
        // height, so JTable's default 400 px becomes 260.
        table.setPreferredScrollableViewportSize(new Dimension(size0w.width,(int)(size0h.height*0.65)));

        JScrollPane ifView = new JScrollPane(table);
        ifView.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        ifView.setLayout(new ScrollPaneLayout());
        ifTableContainer.add(ifView, BorderLayout.CENTER);
        ifTableContainer.setBorder(BorderFactory.createLineBorder(Color.gray, 2));
        selColorInFocus = table.getSelectionBackground();
        //--------------------------------
        southButtonPane = new JPanel();
        southButtonPane.setLayout(new BoxLayout(southButtonPane, BoxLayout.X_AXIS));
        southButtonPane.add(send);
        southButtonPane.add(new JSeparator(SwingConstants.VERTICAL));
        southButtonPane.add(tiRx);
        southButtonPane.add(new JSeparator(SwingConstants.VERTICAL));
        southButtonPane.add(pdhAlarms);
        southButtonPane.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));

        setLayout(new BorderLayout());
        add(northButtonPane, BorderLayout.NORTH);
        add(ifTableContainer, BorderLayout.CENTER);
        add(southButtonPane, BorderLayout.SOUTH);

        table.getTableHeader().setReorderingAllowed(false);
        table.setSelectionMode( ListSelectionModel.SINGLE_INTERVAL_SELECTION );
        table.setCellSelectionEnabled(true);
        table.setColumnSelectionAllowed(true);
        table.getColumnModel().getColumn(colIFnum).setCellRenderer(new GetSelectedRender());
        table.getModel().addTableModelListener(
                new TableModelListener() {
                    public void tableChanged(TableModelEvent ev) {
                        // Only UPDATE events are handled, and only while StmCross.listenTable is
                        // true; ProgressBar.go clears that flag at the start of every transfer.
                        if (StmCross.listenTable && ev.getType()==TableModelEvent.UPDATE) {
                            int j = ev.getColumn();
                            int i = ev.getFirstRow();
                            switch (j) {
                                case colSelIF:
                                    // The checkbox value is turned into 1 or 0 through its string
                                    // form. Row i maps straight to iFsel[i] because no row sorter
                                    // is installed.
                                    Stm.deviceCfg.iFsel[i] =
                                            Boolean.valueOf(table.getValueAt(i,j).toString()).booleanValue() ? 1 : 0;
                                    send.setBackground(Color.GREEN);
                                    break;
                            }
                        }
                    }
                }
        );

        pdhAlarms.addActionListener(new PdhCross_stmAlarms_actionAdapter());
    }

    /**
     * Strips only trailing padChar characters and leaves leading and inner ones in place: with
     * padChar '*', "AB**" becomes "AB", and a string made only of padChar becomes empty.
     */
    String padchartrim(String s) {
        char[] ca = s.toCharArray();
        int l = ca.length;
        int t = l;
        for (int i = 0; i < l && ca[l-i-1] == padChar; i++) {
            t--;
        }
        return s.substring(0, t);
    }

    public void loadCfg(){

        // The pad character is stored in the image itself at 2047, so it must be read before the
        // fields are trimmed below.
        padChar = (char)Stm.cfgMem[2047];
        // Each M-TI value occupies 4 bytes, TX at 2048..2051 and ERX at 2080..2083, and is decoded
        // with the platform default charset.
        mstitx.setText(padchartrim(new String(Stm.cfgMem,2048,4)));
        mstierx.setText(padchartrim(new String(Stm.cfgMem,2080,4)));

        // The snapshot is taken after setText, so propertyChange treats the freshly loaded texts
        // as unchanged and does not mark them as edits.
        mstitxst = mstitx.getText();
        mstierxst = mstierx.getText();

        // restore the send button color
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                send.setBackground(sendColor);
            }
        });



        for (int i=0; i<16; i++){
            // Stm.B2I converts each image byte at 2304..2319. Only the value 1 checks the box, and
            // any other value shows as unchecked while still being stored unchanged in iFsel.
            Stm.deviceCfg.iFsel[i] = Stm.B2I(Stm.cfgMem[2304+i]);
            table.setValueAt((Stm.deviceCfg.iFsel[i]==1), i, colSelIF);
        }
    }

    /**
     * Fixed 16 rows numbered 1..16. Only I/F sel can be edited.
     */
    class IFTableModel extends AbstractTableModel {
        private String[] columnNames = {"I/F No", "I/F type", "I/F sel"};

        /**
         * This is a 16x3 grid holding an Integer number, a String type and a Boolean flag per row,
         * and getColumnClass reports these classes from row 0.
         */
        private Object[][] data = new Object[16][columnNames.length];
        IFTableModel() {
            for (int i=0; i<16; i++){
                data[i][0]= i+1;
                data[i][1]="      E1";
                data[i][2]= false;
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

        /*
        * JTable uses this method to determine the default renderer/
        * editor for each cell.  If we didn't implement this method,
        * then the last column would contain text ("true"/"false"),
        * rather than a check box.
        */
        public Class getColumnClass(int c) {
            return getValueAt(0, c).getClass();
        }
        /*
        * Only the selection column is editable.
        */
        public boolean isCellEditable(int row, int col) {
            //Note that the data/cell address is constant,
            //no matter where the cell appears onscreen.
            if (col==colSelIF) {
                return true;
            } else {
                return false;
            }
        }
        public void setValueAt(Object value, int row, int col) {
            // Stores the value without any type check and fires a single-cell update, which the
            // constructor's listener picks up for column 2.
            data[row][col] = value;
            fireTableCellUpdated(row, col);
        }
    }

    /**
     * Writes the UI back in the layout loadCfg reads. Each field is padded with padChar and only
     * its first 4 bytes are copied, each masked to 7 bits (0xC3 becomes 0x43), to 2048 or 2080.
     * iFsel[0..15] goes to 2304..2319.
     */
    public void applyButton_actionPerformed() {
        byte[] b;
        b = StmCross.padRight(mstitx.getText(), 4, padChar).getBytes();
        for (int j=0; j<4; j++) Stm.cfgMem[2048+j] = (byte)(b[j] & 0x7f);
        b = StmCross.padRight(mstierx.getText(), 15, padChar).getBytes();
        for (int j=0; j<4; j++) Stm.cfgMem[2080+j] = (byte)(b[j] & 0x7f);
        for (int i=0; i<16; i++){
            Stm.cfgMem[2304+i] = (byte)Stm.deviceCfg.iFsel[i];
        }
    }

    class Pdh_send_actionAdapter implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            applyButton_actionPerformed();
            // The image is updated first, so cfgMem holds the edits before the Download task is
            // created; Send_Adapter then receives the final status.
            ProgressBar.go(new Download(0, 20, 128), new Send_Adapter());
        }
    }

    class Pdh_tiRx_actionAdapter implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // On "OK", AfterTIRxAdapter shows the four bytes at offset 2784.
            ProgressBar.go(new Upload(2688, 1, 128), new AfterTIRxAdapter());
        }
    }

    class Send_Adapter implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            String st = e.getActionCommand();
            // Only an OK status clears the green marking; any other status leaves the button
            // green, so the edits still show as unsent.
            if (st == "OK") {
                send.setBackground(sendColor);
            }
        }
    }

    class AfterTIRxAdapter implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if (e.getActionCommand()=="OK"){
                // Reads the 4 bytes at 2784 from the block just uploaded and shows them in a plain
                // message dialog parented to a new JFrame that is never made visible.
                String st = new String(Stm.cfgMem,2784,4);
                JOptionPane.showMessageDialog(new JFrame("M-TI (RX)"),
                        st,
                        "M-TI (RX)",
                        JOptionPane.PLAIN_MESSAGE);
            }
        }
    }

    public void propertyChange(PropertyChangeEvent e) {
        JFormattedTextField textField = (JFormattedTextField)e.getSource();
        // Returns early when the source field's text equals its loaded snapshot. Otherwise it cuts
        // the text to 4 characters, so "ABCDEF" becomes "ABCD", and marks send green.
        if (textField==mstitx && mstitxst.equals(textField.getText())) {
            return;
        } else if (textField==mstierx && mstierxst.equals(textField.getText())) {
            return;
        } else {
            String st = textField.getText();
            if (st.length()>4){
                textField.setText(st.substring(0,4));
            }
            send.setBackground(Color.green);
        }
    }

    class PdhCross_stmAlarms_actionAdapter implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Clears Stm.components and disables the main window's components on the event thread,
            // just as ProgressBar.go does, before opening the PDH alarms window and starting its
            // panel.
            Stm.components.clear();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (Stm.crossFrame!=null){
                        Stm.setDisabledAll(Stm.deviceCfg.getComponents());
                    }
                    Stm.setDisabledAll(Stm.splitPane.getComponents());
                }
            });
            AlarmsPDH.createAndShowGUI();
            AlarmsPDH.mainPanel.start();
        }
    }
}
