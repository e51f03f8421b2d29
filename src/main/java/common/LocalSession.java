package common;

/**
 * One exchange of frames with the device through the shared link. A frame is 0x59, 0x01,
 * protocol, n, code and n parameter bytes; the answer holds the code at [0], the status at [1],
 * two values at [2] and [3] and any data from [4].
 */
public class LocalSession {
    /** Codes of the frames this program adds to the device's own ones; the stand-in uses them too. */
    public static final short DOWNLOAD_CHECK = 0x40;
    public static final short WRITE_MEM = 0x41;
    public static final short VERSION = 0x42;
    public static final short HIGHER_LAYER = 0x43;
    public static final short SELECT_CFG = 0x44;
    /** Status of an answer when the password was refused; the caller judges it. */
    public static final short PASSWORD_REFUSED = 0xF5;

    static int timeoutDelay = 1000;
    private static Http http = null;
    AnyCommunication anyCommunication;

    public void checkLocalIF() throws CommunicationError {
        if (HttpIF.hostName == null || HttpIF.hostName.trim().length() == 0)
            throw new CommunicationError("No server is set");
        if (http == null) http = new Http(new HttpIF());
        anyCommunication = http;
    }

    /**
     * Sends a whole frame and checks the answer against the frame's code.
     */
    short[] sendFrame(short[] frame, int lenght) throws CommunicationError {
        if (anyCommunication == null) checkLocalIF();
        if (!anyCommunication.sendArray(frame, lenght).equals("OKAY"))
            throw new CommunicationError("No answer");
        if (anyCommunication.numOfReceivedBytes < 4)
            throw new CommunicationError("Short answer");
        short[] ans = new short[anyCommunication.numOfReceivedBytes];
        for (int i = 0; i < ans.length; i++) ans[i] = Stm.B2S(anyCommunication.receivedAnswer[i]);
        if (ans[0] != frame[4])
            throw new CommunicationError("Wrong answer", ans[0]);
        if (ans[1] != 0 && ans[1] != PASSWORD_REFUSED)
            throw new CommunicationError("Device refused the command", ans[1]);
        return ans;
    }

    public short[] SendAndReceive(short[] cmd, short protocol) throws CommunicationError {
        short[] frame = new short[cmd.length + 4];
        frame[0] = 0x59;
        frame[1] = 0x01;
        frame[2] = protocol;
        frame[3] = (short) (cmd.length - 1);
        for (int i = 0; i < cmd.length; i++) frame[i + 4] = cmd[i];
        return sendFrame(frame, frame.length);
    }

    /**
     * Answer [4],[5]: the unit id as the device reports it; [6],[7]: its type bytes.
     */
    public short[] downloadCheck() throws CommunicationError {
        return SendAndReceive(new short[] {DOWNLOAD_CHECK, 0, 0}, CommonDeviceCommands.localProtocol);
    }

    /**
     * Writes cfgMem[addr .. addr+lastOffset] into the device's memory.
     */
    public void SendCfgMem(int addr, short lastOffset) throws CommunicationError {
        short[] cmd = new short[lastOffset + 5];
        cmd[0] = WRITE_MEM;
        cmd[1] = (short) (addr >> 8);
        cmd[2] = (short) (addr & 255);
        cmd[3] = lastOffset;
        for (int i = 0; i <= lastOffset; i++) cmd[i + 4] = Stm.B2S(Stm.cfgMem[addr + i]);
        SendAndReceive(cmd, CommonDeviceCommands.localProtocol);
    }

    /**
     * 1 stores the written image, 2 reads a block {addrHigh, addrLow, lastOffset}, 3 reads alarm
     * blocks {count, first}, 4 runs a command {14 = reset alarms}.
     */
    public short[] higherLayer(short code, short[] params) throws CommunicationError {
        int n = params == null ? 0 : params.length;
        short[] cmd = new short[n + 2];
        cmd[0] = HIGHER_LAYER;
        cmd[1] = code;
        for (int i = 0; i < n; i++) cmd[i + 2] = params[i];
        return SendAndReceive(cmd, CommonDeviceCommands.localProtocol);
    }

    public short[] EcoMuxVer() throws CommunicationError {
        return SendAndReceive(new short[] {VERSION, 0, 0}, CommonDeviceCommands.localProtocol);
    }
}
