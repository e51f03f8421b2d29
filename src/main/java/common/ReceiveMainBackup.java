package common;

/**
 * Upload of the main (type 0) or backup (type 1) configuration: the device is told which one, then
 * Upload reads it.
 */
public class ReceiveMainBackup implements NeedProgress {
    Upload upload;
    int type;

    public ReceiveMainBackup(int startAddr, int numBlocks, int blockLenght, int _type) {
        upload = new Upload(startAddr, numBlocks, blockLenght);
        type = _type;
    }

    public int progressLenght() {
        return upload.progressLenght();
    }

    public String titleName() {
        return upload.titleName();
    }

    /**
     * Opens a session and selects the configuration the following reads, writes and store address;
     * the device keeps the selection until it is changed or restarted.
     */
    static boolean select(int type, boolean writeAccessNeeded) {
        LocalSession lcl = new LocalSession();
        if (!SendCommand.openSession(lcl, true, writeAccessNeeded)) return false;
        try {
            lcl.SendAndReceive(new short[] {LocalSession.SELECT_CFG, (short) type, 0}, CommonDeviceCommands.localProtocol);
            ExceptionMessage.clearmsg();
        }
        catch (CommunicationError ex) {
            ExceptionMessage.endlessDone = true;
            ExceptionMessage.msg(ex.toString());
            return false;
        }
        return true;
    }

    public void start() {
        if (select(type, false)) upload.start();
    }
}
