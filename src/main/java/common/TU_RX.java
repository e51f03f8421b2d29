/*
 * Builds a Swing panel that shows receive-side trace strings read from Stm.cfgMem and lets the
 * user copy them into the device configuration held by StmCross. Two 15-byte strings at offsets
 * 2784 and 2800 appear in the top row, and the table holds one more string for each nonzero entry
 * among the first 63 of deviceCfg.IF. Each string is checked against its following checksum byte
 * with StmCross.Checksum. createAndShowGUI keeps at most one panel and frame in the static fields
 * and rebuilds both on each call. The TI-RX > TI-ERX button copies the ticked strings into
 * StmCross, and Close disposes the frame.
 */
package common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.ScrollPaneLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class TU_RX extends JPanel {
  /**
   * Its model is a TIRxTableModel, whose constructor also fills len.
   */
  JTable tirxTable;
  JPanel northTUPane;
  JPanel southButtonPane;
  JButton erx = new JButton("TI-RX > TI-ERX");
  JButton close = new JButton("Close");
  JCheckBox msSel = new JCheckBox("RS-TI(RX):");
  JCheckBox vc4Sel = new JCheckBox("VC4-TI(RX):");
  JLabel msRx = new JLabel("");
  JLabel msRxCRC = new JLabel("");
  JLabel vc4Rx = new JLabel("");
  JLabel vc4RxCRC = new JLabel("");

  static TU_RX mainPanel = null;
  static JInternalFrame frame = null;
  static int frameX = 0;
  static int frameY = 0;
  /**
   * Row count of the table, counted up by TIRxTableModel's constructor; ERX_actionAdapter uses it
   * as its loop bound.
   */
  int len = 0;

  public TU_RX() {
    tirxTable = new JTable(new TIRxTableModel());
    tirxTable.getColumnModel().getColumn(0).setPreferredWidth(10);
    tirxTable.getColumnModel().getColumn(1).setPreferredWidth(60);
    tirxTable.getColumnModel().getColumn(2).setPreferredWidth(200);
    tirxTable.getColumnModel().getColumn(3).setPreferredWidth(60);

    JPanel tirxTableContainer = new JPanel();
    tirxTableContainer.setLayout(new BorderLayout());
    tirxTableContainer.add(tirxTable.getTableHeader(), BorderLayout.PAGE_START);
    JScrollPane ifView = new JScrollPane(tirxTable);
    ifView.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    ifView.setLayout(new ScrollPaneLayout());
    tirxTableContainer.add(ifView, BorderLayout.CENTER);
    tirxTableContainer.setBorder(BorderFactory.createLineBorder(Color.GRAY, 2));

    southButtonPane = new JPanel();
    southButtonPane.setLayout(new BoxLayout(southButtonPane, BoxLayout.LINE_AXIS));
    erx.addActionListener(new ERX_actionAdapter());
    close.addActionListener(new Close_actionAdapter());
    southButtonPane.add(erx);
    southButtonPane.add(new JSeparator(SwingConstants.VERTICAL));
    southButtonPane.add(close);
    southButtonPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

    northTUPane = new JPanel();
    northTUPane.setLayout(new BoxLayout(northTUPane, BoxLayout.LINE_AXIS));
    northTUPane.add(msSel);
    msSel.setSelected(true);
    msRx.setOpaque(true);
    msRx.setBackground(Color.WHITE);
    northTUPane.add(msRx);
    northTUPane.add(new JLabel(" CRC: "));
    msRxCRC.setOpaque(true);
    msRxCRC.setBackground(Color.WHITE);
    northTUPane.add(msRxCRC);
    northTUPane.add(new JSeparator(SwingConstants.VERTICAL));
    northTUPane.add(vc4Sel);
    vc4Sel.setSelected(true);
    vc4Rx.setOpaque(true);
    vc4Rx.setBackground(Color.WHITE);
    northTUPane.add(vc4Rx);
    northTUPane.add(new JLabel(" CRC: "));
    vc4RxCRC.setOpaque(true);
    vc4RxCRC.setBackground(Color.WHITE);
    northTUPane.add(vc4RxCRC);

    // 15 bytes of trace identifier followed by its checksum byte
    String text = new String(Stm.cfgMem, 2784, 15);
    byte[] bytes = text.getBytes();
    msRx.setText(text);
    // The stored checksum byte sits right after the 15 text bytes, and it is compared with a
    // checksum computed from the text's bytes.
    if (Stm.cfgMem[2799] == ((StmCross)Stm.deviceCfg).Checksum(bytes)) msRxCRC.setText("OK");
    else msRxCRC.setText("BAD");

    text = new String(Stm.cfgMem, 2800, 15);
    bytes = text.getBytes();
    vc4Rx.setText(text);
    if (Stm.cfgMem[2815] == ((StmCross)Stm.deviceCfg).Checksum(bytes)) vc4RxCRC.setText("OK");
    else vc4RxCRC.setText("BAD");

    this.setLayout(new BorderLayout());
    add(northTUPane, BorderLayout.NORTH);
    add(tirxTableContainer, BorderLayout.CENTER);
    add(southButtonPane, BorderLayout.SOUTH);
  }

  /**
   * Disposes of any earlier frame and panel first, so repeated calls never leave two TI (RX)
   * windows on the desktop.
   */
  public static void createAndShowGUI() {
    if (mainPanel != null) mainPanel.removeAll();
    if (frame != null) {
      frame.removeAll();
      frame.dispose();
    }

    mainPanel = null;
    frame = null;

    frame = new JInternalFrame("TI (RX)");
    mainPanel = new common.TU_RX();
    frame.setFrameIcon(null);
    mainPanel.setOpaque(true); //content panes must be opaque
    frame.setContentPane(mainPanel);
    frame.pack();
    // With the default size the frame is centred: a 1000-pixel-wide desktop and a 400-pixel frame
    // give frameX = 300. Otherwise the static frameX/frameY from the previous call are reused.
    if (Stm.defaultSize) {
      frameX = (Stm.desktopFrameSize.width - frame.getSize().width) / 2;
      frameY = (Stm.desktopFrameSize.height - frame.getSize().height) / 2;
    }
    frame.setLocation(frameX, frameY);
    Stm.desktopPane.add(frame);
    frame.setVisible(true);
  }

  /**
   * Holds a fixed snapshot of cfgMem taken at construction; only the Select column changes
   * afterwards.
   */
  class TIRxTableModel extends AbstractTableModel {
    private String[] columnNames = {"TS No", "Select", "TU-TI(RX)", "CRC"};
    private Object[][] data;

    TIRxTableModel() {
      int cur = 0;
      // First pass counts the enabled slots so the data array can be sized exactly. This also sets
      // the outer panel's len.
      for (int i = 0; i < 63; i++) {
        if (Stm.deviceCfg.IF[i] != 0) len++;
      }
      data = new Object[len][4];
      for (int i = 0; i < 63; i++) {
        if (Stm.deviceCfg.IF[i] != 0) {
          // Slot i's record is 16 bytes at 2816 + 16*i, with the checksum as its 16th byte. For i
          // = 2 the text is bytes 2848–2862 and the checksum is byte 2863.
          String text = new String(Stm.cfgMem, i * 16 + 2816, 15);
          byte[] bytes = text.getBytes();
          // Shown as "TS No", one higher than the slot index, so slot 0 is TS 1.
          data[cur][0] = i + 1;
          // Always true here, because only enabled slots reach this line. Every row therefore
          // starts out ticked.
          data[cur][1] = (Stm.deviceCfg.IF[i] != 0);
          data[cur][2] = text;
          if (Stm.cfgMem[i * 16 + 2816 + 15] == ((StmCross)Stm.deviceCfg).Checksum(bytes)) data[cur][3] = "OK";
          else data[cur][3] = "BAD";
          cur++;
        }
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

    /**
     * Takes each column's class from row 0. The Boolean in Select therefore gives a checkbox
     * renderer and editor.
     */
    public Class getColumnClass(int c) {
      return getValueAt(0, c).getClass();
    }

    public boolean isCellEditable(int row, int col) {
      // Only the Select checkbox can be edited. The number, text and CRC columns are read-only.
      if (col == 1) return true;
      else return false;
    }

    public void setValueAt(Object value, int row, int col) {
      this.data[row][col] = value;
      fireTableCellUpdated(row, col);
    }
  }

  class Close_actionAdapter implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // setEnabledAll is queued to run after this handler, and the frame is torn down first.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          Stm.setEnabledAll();
        }
      });
      if (mainPanel != null) mainPanel.removeAll();
      if (frame != null) {
        frame.removeAll();
        frame.dispose();
      }
      mainPanel = null;
      frame = null;
      System.gc();
    }
  }

  class ERX_actionAdapter implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      StmCross.listenTable = true;
      if (msSel.isSelected()) {
        ((StmCross)Stm.deviceCfg).mstierx.setText(msRx.getText());
      }
      if (vc4Sel.isSelected()) {
        ((StmCross)Stm.deviceCfg).vc4tierx.setText(vc4Rx.getText());
      }
      for (int i = 0; i < len; i++) {
        // The Select value is a Boolean, so its string form is "true" when the box is ticked.
        if (tirxTable.getValueAt(i, 1).toString().equals("true")) {
          JTable table = ((StmCross)Stm.deviceCfg).tables[1];
          String value = tirxTable.getValueAt(i, 2).toString();
          // Integer.hashCode returns the int itself, so this is TS No - 1, the slot index. For
          // example, TS No 5 writes into row 4 of tables[1].
          int row = tirxTable.getValueAt(i, 0).hashCode() - 1;
          table.setValueAt(value, row, StmCross.colERX);
        }
      }
    }
  }
}
