package common;
import javax.swing.JPanel;
public class AlarmsPDH extends JPanel { static AlarmsPDH mainPanel; static void createAndShowGUI() {} void start() {} }
