package common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Status & Alarms of a PDH-E3 unit: the E3 line and its 16 E1 interfaces, polled by GetAlarms
 * while the window is open. AlarmsSTM is the same window with the STM-1 line rows.
 * Stm.alarmMem: byte i is line row i, byte 8+i interface i+1; bit 0 active, bit 1 latched.
 */
public class AlarmsPDH extends JPanel implements AlarmInterface {
  static AlarmsPDH mainPanel = null;
  /** The one alarms window (PDH or STM); the controls are disabled while it is open. */
  static JInternalFrame frame = null;
  static int alarmFrameX = 0;
  static int alarmFrameY = 0;

  String[] lineRows;
  String[] lineAlarms;
  int interfaces;
  /** Row name and status text of each line row, then of each interface. */
  String[][] data;
  JTable table;
  JButton reset = new JButton("Reset alarms");
  JButton close = new JButton("Close");

  public AlarmsPDH() {
    this(new String[] {"E3"}, new String[] {"LOS"}, 16);
  }

  AlarmsPDH(String[] _lineRows, String[] _lineAlarms, int _interfaces) {
    lineRows = _lineRows;
    lineAlarms = _lineAlarms;
    interfaces = _interfaces;
    data = new String[lineRows.length + interfaces][2];
    for (int i = 0; i < data.length; i++) {
      data[i][0] = i < lineRows.length ? lineRows[i] : "E1 " + (i - lineRows.length + 1);
      data[i][1] = "";
    }
    table = new JTable(new AlarmTableModel());
    table.getColumnModel().getColumn(1).setCellRenderer(new AlarmRender(table));
    table.getTableHeader().setReorderingAllowed(false);
    table.setPreferredScrollableViewportSize(
        new Dimension(240, table.getRowHeight() * Math.min(data.length, 20)));
    JScrollPane tableView = new JScrollPane(table);
    tableView.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    tableView.setBorder(BorderFactory.createLineBorder(Color.GRAY, 2));

    JPanel southButtonPane = new JPanel();
    southButtonPane.setLayout(new BoxLayout(southButtonPane, BoxLayout.LINE_AXIS));
    reset.addActionListener(new Reset_actionAdapter());
    close.addActionListener(new Close_actionAdapter());
    southButtonPane.add(reset);
    southButtonPane.add(new JSeparator(SwingConstants.VERTICAL));
    southButtonPane.add(close);
    southButtonPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

    // GetAlarms' messages
    JPanel southPane = new JPanel(new BorderLayout());
    southPane.add(new JScrollPane(ExceptionMessage.taskOutput), BorderLayout.CENTER);
    southPane.add(southButtonPane, BorderLayout.SOUTH);

    this.setLayout(new BorderLayout());
    add(tableView, BorderLayout.CENTER);
    add(southPane, BorderLayout.SOUTH);
  }

  public static void createAndShowGUI() {
    mainPanel = new AlarmsPDH();
    showFrame(mainPanel);
  }

  static void showFrame(AlarmsPDH panel) {
    if (frame != null) frame.dispose();
    frame = new JInternalFrame("Status & Alarms");
    frame.setFrameIcon(null);
    panel.setOpaque(true); //content panes must be opaque
    frame.setContentPane(panel);
    // added first, so that the table's header is in its scroll pane when packed
    Stm.desktopPane.add(frame);
    frame.pack();
    if (Stm.defaultSize) {
      alarmFrameX = (Stm.desktopFrameSize.width - frame.getSize().width) / 2;
      alarmFrameY = (Stm.desktopFrameSize.height - frame.getSize().height) / 2;
    }
    frame.setLocation(alarmFrameX, alarmFrameY);
    frame.setVisible(true);
  }

  /** Polls until Close (or an error, whose message stays in the window). */
  void start() {
    ExceptionMessage.canceled = false;
    GetAlarms.resetAlarm = false;
    ExceptionMessage.msg("");
    new Thread(new Runnable() {
      public void run() {
        new GetAlarms(AlarmsPDH.this);
      }
    }, "Status & Alarms").start();
  }

  /** The line bytes and the interface bytes, from block 0. */
  public short[] getParam() {
    return new short[] {(short) (1 + (interfaces + 7) / 8), 0};
  }

  /** "NAME!" active, "NAME" passed but latched, "OK" none. */
  static String cell(byte b, String name) {
    if ((b & 1) != 0) return name + "!";
    if ((b & 2) != 0) return name;
    return "OK";
  }

  public void processAlarms() {
    String[] cells = new String[data.length];
    for (int i = 0; i < lineRows.length; i++)
      cells[i] = cell(Stm.alarmMem[i], lineAlarms[i]);
    // an interface whose I/F sel is off shows nothing
    for (int i = 0; i < interfaces; i++)
      cells[lineRows.length + i] = Stm.deviceCfg.iFsel[i] != 1 ? "" : cell(Stm.alarmMem[8 + i], "LOS");
    showCells(cells);
  }

  public void hideAlarms() {
    String[] cells = new String[data.length];
    java.util.Arrays.fill(cells, "");
    showCells(cells);
  }

  /**
   * Runs on GetAlarms' thread: the cells change on the event thread, and the pause sets the pace
   * of GetAlarms' polls and retries.
   */
  void showCells(final String[] cells) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        for (int i = 0; i < cells.length; i++) data[i][1] = cells[i];
        ((AbstractTableModel) table.getModel()).fireTableDataChanged();
      }
    });
    try {
      Thread.sleep(500);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  class AlarmTableModel extends AbstractTableModel {
    private String[] columnNames = {"Port", "Status"};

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
  }

  class Reset_actionAdapter implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // GetAlarms sends it before its next poll, with write access only.
      GetAlarms.resetAlarm = true;
    }
  }

  class Close_actionAdapter implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      ExceptionMessage.canceled = true;
      // Controls are re-enabled on the event thread after this handler returns.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          Stm.setEnabledAll();
        }
      });
      if (frame != null) frame.dispose();
      frame = null;
    }
  }
}
