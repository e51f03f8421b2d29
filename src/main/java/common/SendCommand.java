package common;

/**
 * Sends ready frames, written as hex strings, to the called station after starting a session with
 * it, as Download does.
 */
public class SendCommand implements NeedProgress {
    String[] commands;
    boolean deviceIDCheck;
    boolean noAnswer;
    boolean writeAccessNeeded;

    /**
     * deviceIDCheck: refuse a device this software doesn't know; noAnswer: the device answers
     * nothing (it restarts), so the answer is neither awaited nor checked; writeAccessNeeded: the
     * command requires the full access password.
     */
    public SendCommand(String[] _commands, boolean _deviceIDCheck, boolean _noAnswer, boolean _writeAccessNeeded) {
        commands = _commands;
        deviceIDCheck = _deviceIDCheck;
        noAnswer = _noAnswer;
        writeAccessNeeded = _writeAccessNeeded;
    }

    /** At least 1: a bar of length 0, a session alone (Enter Password), would read NaN. */
    public int progressLenght() {
        return Math.max(commands.length, 1);
    }

    public String titleName() {
        return "Sending command to Stm";
    }

    /**
     * Starts a session with the local station, or with Stm.calledStationNum; false, with the
     * message shown, when it fails or write access is needed and missing.
     */
    static boolean openSession(LocalSession lcl, boolean deviceIDCheck, boolean writeAccessNeeded) {
        CommonDeviceCommands cmd = new CommonDeviceCommands(lcl);
        try {
            if (Stm.calledStationNum == 0 /*local station*/)
                cmd.startLocalCommandSequence(deviceIDCheck);
            else
                cmd.startRemoteCommandSequence(Stm.calledStationNum, Stm.txrxHDLC-1, deviceIDCheck);
            ExceptionMessage.clearmsg();
        }
        catch (CommunicationError ex) {
            ExceptionMessage.endlessDone = true;
            ExceptionMessage.msg(ex.toString());
            return false;
        }
        if (writeAccessNeeded && !Stm.writeAccess) {
            ExceptionMessage.endlessDone = true;
            ExceptionMessage.msg("This function requires full access password");
            return false;
        }
        return true;
    }

    /**
     * Two hex digits per byte: "590174" gives {0x59, 0x01, 0x74}.
     */
    static short[] toFrame(String hex) {
        short[] frame = new short[hex.length() / 2];
        for (int i = 0; i < frame.length; i++)
            frame[i] = (short) Integer.parseInt(hex.substring(2*i, 2*i+2), 16);
        return frame;
    }

    public void start() {
        LocalSession lcl = new LocalSession();
        if (!openSession(lcl, deviceIDCheck, writeAccessNeeded)) return;
        for (int i = 0; i < commands.length; i++) {
            if (ExceptionMessage.canceled) return;
            short[] frame = toFrame(commands[i]);
            if (noAnswer) {
                lcl.anyCommunication.sendArray(frame, frame.length);
            } else {
                try {
                    lcl.sendFrame(frame, frame.length);
                    ExceptionMessage.clearmsg();
                }
                catch (CommunicationError ex) {
                    ExceptionMessage.endlessDone = true;
                    ExceptionMessage.msg(ex.toString());
                    return;
                }
            }
            ProgressBar.incCurrent(1);
        }
    }
}
