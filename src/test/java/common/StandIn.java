/*
 * Starts stubs/MuxStandIn.java in a separate JVM on a free local port, waits until its log says it
 * is listening, and points the program's static HTTP and folder settings at it.
 */
package common;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test helper: runs stubs/MuxStandIn on a free local port and points the program at it, with
 * its own folders for the stand-in's files and the program's configuration files.
 */
class StandIn {
    Process process;
    File dir;
    File log;
    int port;

    static StandIn start(String... args) throws Exception {
        StandIn s = new StandIn();
        // Port 0 picks a free port; the socket is closed so the child process can bind it.
        ServerSocket ss = new ServerSocket(0);
        s.port = ss.getLocalPort();
        ss.close();
        s.dir = Files.createTempDirectory("standin").toFile();
        s.log = new File(s.dir, "standin.log");
        // Runs the source file with the program's classes on the class path, plus any extra
        // options.
        List<String> cmd = new ArrayList<String>(Arrays.asList(
                System.getProperty("java.home") + "/bin/java", "-cp",
                Stm.class.getProtectionDomain().getCodeSource().getLocation().getPath(),
                "stubs/MuxStandIn.java", "--port", "" + s.port, "--dir", s.dir.getPath()));
        cmd.addAll(Arrays.asList(args));
        s.process = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(s.log).start();
        // Waits up to 30 seconds for "listening", else fails with the log text.
        for (int i = 0; i < 300 && !s.log().contains("listening"); i++) Thread.sleep(100);
        if (!s.log().contains("listening")) throw new IllegalStateException(s.log());
        HttpIF.hostName = "http://localhost";
        HttpIF.socketDstPort = s.port;
        Stm.httpDir = "mux";
        Stm.http = false;
        Stm.calledStationNum = 0;
        Stm.txrxHDLC = 1;
        // Each start gets a new configuration folder, so saved files from one test do not reach
        // the next.
        Stm.dirForCfgFiles = Files.createTempDirectory("cfg").toFile().getPath();
        return s;
    }

    String log() throws IOException {
        return log.exists() ? new String(Files.readAllBytes(log.toPath())) : "";
    }

    void stop() throws InterruptedException {
        // waitFor makes sure the process has ended before a later test starts another on a new
        // port.
        process.destroy();
        process.waitFor();
    }
}
