package common;

/**
 * Status & Alarms of the STM-1 types: RS, MS and VC4 of the line, then the E1 interfaces of the
 * view (63 for STM1_63xE1, 16 for STM1_16xE1+LAN).
 */
public class AlarmsSTM extends AlarmsPDH {
  static AlarmsSTM mainPanel = null;

  public AlarmsSTM() {
    super(new String[] {"RS", "MS", "VC4"}, new String[] {"LOS", "AIS", "AIS"},
        Stm.cfgMem[3906] == 0x09 ? 63 : 16);
  }

  public static void createAndShowGUI() {
    mainPanel = new AlarmsSTM();
    showFrame(mainPanel);
  }
}
