package common;

/**
 * Download into the main (type 0) or backup (type 1) configuration: the device is told which one,
 * then Download sends, checks and stores it.
 */
public class SendMainBackup implements NeedProgress {
    Download download;
    int type;

    public SendMainBackup(int startAddr, int numBlocks, int blockLenght, int _type) {
        download = new Download(startAddr, numBlocks, blockLenght);
        type = _type;
    }

    public int progressLenght() {
        return download.progressLenght();
    }

    public String titleName() {
        return download.titleName();
    }

    public void start() {
        if (!ReceiveMainBackup.select(type, true)) return;
        download.start();
    }
}
