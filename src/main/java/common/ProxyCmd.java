/*
 * Sends a text command to the local interface as unsigned byte values, reporting a
 * CommunicationError through ExceptionMessage with endlessDone set.
 */
package common;

public class ProxyCmd implements NeedProgress {
    short[] cmd;
    
    public ProxyCmd(String text) {
        byte[] cmdb = text.getBytes();
        cmd = new short[cmdb.length];
        for (int i = 0; i < cmdb.length; i++) {
            // Masking with 0xff maps each signed byte to 0..255, so byte -1 becomes 255.
            cmd[i] = (short)(cmdb[i] & 0x000000ff);
        }
    }
    
    public int progressLenght() {
        return 1;
    }

    public void start() {
        LocalSession lcl = new LocalSession();
        try {
            lcl.checkLocalIF();
            lcl.anyCommunication.sendArray(cmd, cmd.length);
        } catch (CommunicationError ex) {
            ExceptionMessage.endlessDone = true;
            ExceptionMessage.msg(ex.toString());
        }
    }

    public String titleName() {
        return "Send command to proxy";
    }
}
