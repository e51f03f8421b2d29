/*
 * Holds the Control Panel's shared state and builds its window. main reads the properties file
 * first, then builds the GUI on the event thread: a page list whose selection flips a card layout,
 * a receive button, and a desktop pane for internal frames. The byte arrays cfgMem and alarmMem
 * and the int array stationData are static and shared by every page, and the helpers read ids and
 * text from cfgMem and keep its checksum. Closing the main frame saves the settings and exits the
 * process. setDisabledAll and setEnabledAll work as a pair: the first records what it turns off,
 * and the second turns on only those components.
 */
package common;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The Control Panel: its start, its window and the state every page shares.
 */
public class Stm {
  //------------------------------------------------- device memory
  static byte[] cfgMem = new byte[4096];
  static byte[] alarmMem = new byte[512];
  static int[] stationData = new int[12];
  /** The checksum putChecksum keeps, low byte first, over the bytes below it. */
  public static final int CHECKSUM_ADDR = 2558;

  //------------------------------------------------- window
  static JFrame mainFrame;
  static JDesktopPane desktopPane;
  /**
   * A resize listener on desktopPane keeps this current; the 800x600 default holds only until the
   * frame is shown.
   */
  static Dimension desktopFrameSize = new Dimension(800, 600);
  static JSplitPane splitPane;
  static JInternalFrame crossFrame;
  static Device deviceCfg;
  static Desktop desktop;
  static MuxImage muxImage = new MuxImage();
  static Descriptions descriptions = new Descriptions();
  static boolean defaultSize = true;
  /**
   * These are the components setDisabledAll turned off; setEnabledAll turns them back on and
   * empties the list.
   */
  static ArrayList<Component> components = new ArrayList<Component>();
  /**
   * The order must match the panels array in createAndShowGUI: the same index names the card and
   * finds the panel, and receive casts panels[1] to BackupCfg.
   */
  static String[] panelNames = {"New device", "Backup configurations", "Password", "Write configuration",
      "Directories", "Interface", "Auxiliary", "Preferences", "Abbreviations", "About"};
  static JPanel[] panels;
  static JPanel cards;
  static JList panelList;
  static JButton receiveButton = new JButton("Receive configuration");

  //------------------------------------------------- settings and flags
  static int version = 0x0103;
  static String dirForCfgFiles = System.getProperty("user.dir");
  static String lastAbsolutePath = dirForCfgFiles + File.separatorChar + ".";
  static boolean lastWindow = true;
  static boolean autoLoad = false;
  static boolean allowBidir = false;
  static Rectangle windowBounds = null;
  static boolean http = false;
  static String httpDir = "mux";
  static String iprmt = "localhost";
  static String portrmt = "4001";
  static String localAddr = "";
  static int password = 0;
  static boolean writeAccess = false;
  static boolean ignorePass = false;
  static boolean backupMode = false;
  static boolean backupCfg = false;
  static boolean snmpMode = false;
  static boolean uploaded = false;
  static short xorId = 0;
  static int calledStationNum = 0;
  static int txrxHDLC = 1;
  static int globalTimeoutDelay = 1000;
  /**
   * This is a relative path, so the file is read from and written to the working directory.
   */
  static String settingsFile = "ControlPanel.properties";

  public static void main(String[] args) {
    // Settings are loaded before the GUI exists so that windowBounds, lastWindow and autoLoad are
    // already set when createAndShowGUI reads them.
    loadSettings();
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        createAndShowGUI();
      }
    });
  }

  static void createAndShowGUI() {
    mainFrame = new JFrame("Control Panel");
    // desktop stays null on platforms without Desktop support.
    if (Desktop.isDesktopSupported()) desktop = Desktop.getDesktop();
    desktopPane = new JDesktopPane();
    // Each panel sits at the index of its name in panelNames.
    panels = new JPanel[] {new NewDevice(), new BackupCfg(), new Password(), new WriteCfg(),
        new Directories(), new HttpIF(), new Auxiliary(), new Preferences(), new DisplayTextFile(),
        new About()};
    cards = new JPanel(new CardLayout());
    cards.setPreferredSize(new Dimension(380, 400));
    for (int i = 0; i < panels.length; i++) cards.add(panels[i], panelNames[i]);
    panelList = new JList(panelNames);
    panelList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    panelList.addListSelectionListener(new Stm_panelList_selectionAdapter());
    receiveButton.addActionListener(new Stm_receiveButton_actionAdapter());
    JPanel listPane = new JPanel(new BorderLayout());
    listPane.add(panelList, BorderLayout.CENTER);
    listPane.add(receiveButton, BorderLayout.SOUTH);
    splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, listPane, cards);
    JPanel content = new JPanel(new BorderLayout());
    content.add(splitPane, BorderLayout.WEST);
    content.add(desktopPane, BorderLayout.CENTER);
    mainFrame.setContentPane(content);
    // DISPOSE_ON_CLOSE lets windowClosed fire, where settings are saved before System.exit.
    mainFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    mainFrame.addWindowListener(new WindowAdapter() {
      public void windowClosed(WindowEvent e) {
        saveSettings();
        System.exit(0);
      }
    });
    // The screen's maximum window bounds are used when lastWindow is set or when no saved bounds
    // were loaded; otherwise the saved rectangle is used.
    defaultSize = lastWindow || windowBounds == null;
    if (defaultSize) {
      mainFrame.setBounds(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds());
    } else {
      mainFrame.setBounds(windowBounds);
    }
    desktopPane.addComponentListener(new ComponentAdapter() {
      public void componentResized(ComponentEvent e) {
        desktopFrameSize = desktopPane.getSize();
      }
    });
    mainFrame.setVisible(true);
    // The size is read again here because the pane has no real size until the frame is laid out
    // and shown.
    desktopFrameSize = desktopPane.getSize();
    // Selecting index 0 fires the list listener, which shows the "New device" card and starts it
    // if it is a ConfigurationStart.
    panelList.setSelectedIndex(0);
    DisplayTextFile.createAndShowGUI();
    if (autoLoad) receive();
  }

  /**
   * Reads the whole configuration of the chosen station and shows it.
   */
  static void receive() {
    // The upload arguments give 32 × 128 = 4096, the length of cfgMem.
    ClearCfg.run();
    // The BackupCfg page (panels[1]) supplies the adapter that runs when the upload ends.
    ProgressBar.go(new Upload(0, 32, 128), ((BackupCfg) panels[1]).new AfterUploadAdapter(0));
  }

  //------------------------------------------------- settings file
  static void loadSettings() {
    Properties p = new Properties();
    try {
      FileInputStream in = new FileInputStream(settingsFile);
      p.load(in);
      in.close();
    } catch (IOException ex) {
      // A missing or unreadable file leaves every default in place.
      return;
    }
    dirForCfgFiles = p.getProperty("dirForCfgFiles", dirForCfgFiles);
    // The fallback is built from the dirForCfgFiles value just read, not from the startup default.
    lastAbsolutePath = p.getProperty("lastAbsolutePath", dirForCfgFiles + File.separatorChar + ".");
    lastWindow = Boolean.parseBoolean(p.getProperty("lastWindow", "true"));
    autoLoad = Boolean.parseBoolean(p.getProperty("autoLoad", "false"));
    allowBidir = Boolean.parseBoolean(p.getProperty("allowBidir", "false"));
    http = Boolean.parseBoolean(p.getProperty("http", "false"));
    httpDir = p.getProperty("httpDir", httpDir);
    iprmt = p.getProperty("iprmt", iprmt);
    portrmt = p.getProperty("portrmt", portrmt);
    HttpIF.hostName = p.getProperty("hostName", HttpIF.hostName);
    // One try covers every number, so a bad value keeps its own default and the defaults of all
    // values after it. For example, a bad calledStationNum leaves txrxHDLC and window unchanged,
    // while socketDstPort keeps its parsed value.
    try {
      HttpIF.socketDstPort = Integer.parseInt(p.getProperty("socketDstPort", "" + HttpIF.socketDstPort));
      calledStationNum = Integer.parseInt(p.getProperty("calledStationNum", "0"));
      txrxHDLC = Integer.parseInt(p.getProperty("txrxHDLC", "1"));
      // The window value is stored as "x,y,width,height". A missing key gives "", which splits
      // into one part, so windowBounds stays null.
      String[] b = p.getProperty("window", "").split(",");
      if (b.length == 4) windowBounds = new Rectangle(Integer.parseInt(b[0]), Integer.parseInt(b[1]),
          Integer.parseInt(b[2]), Integer.parseInt(b[3]));
    } catch (NumberFormatException ex) {
      System.out.println(ex);
    }
  }

  static void saveSettings() {
    Properties p = new Properties();
    p.setProperty("dirForCfgFiles", dirForCfgFiles);
    p.setProperty("lastAbsolutePath", lastAbsolutePath);
    p.setProperty("lastWindow", "" + lastWindow);
    p.setProperty("autoLoad", "" + autoLoad);
    p.setProperty("allowBidir", "" + allowBidir);
    p.setProperty("http", "" + http);
    p.setProperty("httpDir", httpDir);
    p.setProperty("iprmt", iprmt);
    p.setProperty("portrmt", portrmt);
    p.setProperty("hostName", HttpIF.hostName);
    p.setProperty("socketDstPort", "" + HttpIF.socketDstPort);
    p.setProperty("calledStationNum", "" + calledStationNum);
    p.setProperty("txrxHDLC", "" + txrxHDLC);
    // mainFrame is null if settings are saved before the GUI is built; the window key is then left
    // out.
    if (mainFrame != null) {
      Rectangle r = mainFrame.getBounds();
      p.setProperty("window", r.x + "," + r.y + "," + r.width + "," + r.height);
    }
    try {
      FileOutputStream out = new FileOutputStream(settingsFile);
      p.store(out, "Control Panel settings");
      out.close();
    } catch (IOException ex) {
      System.out.println(ex);
    }
  }

  //------------------------------------------------- helpers
  static int B2I(byte b) {
    // This reads the byte as unsigned: (byte) 0xF5 gives 245 instead of -11.
    return b & 0xFF;
  }

  static short B2S(byte b) {
    return (short) (b & 0xFF);
  }

  /**
   * Type bytes 3905..3906 and the unit id (4008, then 4007 with its low byte xored), in hex; the
   * last four digits name the device's files.
   */
  static String getMuxId(short xorId) {
    // Each byte becomes two hex digits. With bytes 03, 09, 4A, 21 and xorId 0 the result is
    // "03094a21"; xorId changes only the low 8 bits of byte 4007.
    return String.format("%02x%02x%02x%02x", B2I(cfgMem[3905]), B2I(cfgMem[3906]), B2I(cfgMem[4008]),
        (B2I(cfgMem[4007]) ^ xorId) & 0xFF);
  }

  /**
   * The text stored from addr up to a zero byte.
   */
  static String getStringFromCfg(int addr) {
    StringBuffer st = new StringBuffer();
    // Reading stops at the first zero byte or the end of cfgMem, and each byte maps to the char
    // 0..255. An addr at or past the end gives "".
    for (int i = addr; i < cfgMem.length && cfgMem[i] != 0; i++) st.append((char) B2I(cfgMem[i]));
    return st.toString().trim();
  }

  /**
   * The 16-bit code of a typed password; an empty one gives 0.
   */
  public static int passConvert(char[] pass) {
    int code = 0;
    // Each step multiplies by 31, adds the char and keeps 16 bits. For "ab": 97, then 97*31+98 =
    // 3105.
    for (int i = 0; i < pass.length; i++) code = (code * 31 + pass[i]) & 0xFFFF;
    return code;
  }

  /**
   * Sum of the configuration bytes below CHECKSUM_ADDR, 16 bits.
   */
  public static int checksum(byte[] mem) {
    int sum = 0;
    // Bytes 0..2557 are added as unsigned values, so the stored checksum bytes are not part of the
    // sum.
    for (int i = 0; i < CHECKSUM_ADDR; i++) sum += mem[i] & 0xFF;
    return sum & 0xFFFF;
  }

  static void putChecksum() {
    int sum = checksum(cfgMem);
    // The low byte goes to 2558 and the high byte to 2559. Any later edit below 2558 makes the
    // stored sum stale, so this must run after the last change.
    cfgMem[CHECKSUM_ADDR] = (byte) (sum & 0xFF);
    cfgMem[CHECKSUM_ADDR + 1] = (byte) (sum >> 8);
  }

  static String versionToString(int ver) {
    // The minor part is padded to two decimal digits: 0x0103 gives "1.03" and 0x010A gives "1.10".
    return (ver >> 8) + "." + String.format("%02d", ver & 0xFF);
  }

  static void allowSendingCross(boolean arg) {
    WriteCfg.allowSending(arg);
  }

  /**
   * Disables every enabled component below comp and remembers it for setEnabledAll.
   */
  static void setDisabledAll(Component[] comp) {
    for (int i = 0; i < comp.length; i++) {
      // Children are handled before their container. A component that is already disabled is not
      // recorded, so setEnabledAll leaves it disabled.
      if (comp[i] instanceof Container) setDisabledAll(((Container) comp[i]).getComponents());
      if (comp[i].isEnabled()) {
        comp[i].setEnabled(false);
        components.add(comp[i]);
      }
    }
  }

  static void setEnabledAll() {
    for (int i = 0; i < components.size(); i++) components.get(i).setEnabled(true);
    components.clear();
    StmCross.listenTable = true;
  }

//-----------------------------------------------------------------------+
  static class Stm_panelList_selectionAdapter implements ListSelectionListener {

    public void valueChanged(ListSelectionEvent e) {
      int i = panelList.getSelectedIndex();
      // Intermediate adjusting events are skipped, and i is -1 when the selection is cleared.
      if (e.getValueIsAdjusting() || i < 0) return;
      ((CardLayout) cards.getLayout()).show(cards, panelNames[i]);
      // Pages implementing ConfigurationStart are started again each time they are shown.
      if (panels[i] instanceof ConfigurationStart) ((ConfigurationStart) panels[i]).start();
    }
  }

  static class Stm_receiveButton_actionAdapter implements ActionListener {

    public void actionPerformed(ActionEvent e) {
      receive();
    }
  }
}
