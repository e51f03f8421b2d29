package common;
import javax.swing.JPanel;
public class AlarmsSTM extends JPanel { static AlarmsSTM mainPanel; static void createAndShowGUI() {} void start() {} }
