package common;

/**
 * A link to the device: sends bytes and keeps the last answer.
 */
public abstract class AnyCommunication {
    int numOfReceivedBytes = 0;
    byte[] receivedAnswer = new byte[4096];

    public abstract String send(int output);
    public abstract String send(byte output);
    public abstract String sendArray(short[] output, int lenght);
}
