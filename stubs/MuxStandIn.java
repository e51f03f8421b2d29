/*
 * STAND-IN for the HTTP proxy and the STM-1 / PDH multiplexer behind it, which we don't have.
 * It is not the device: it answers the Control Panel's frames from plain images held in memory,
 * so that the program can be run and tested on this machine. It listens on this machine only.
 *
 * Run from the repository root after `mvn -q compile` (it shares the program's frame codes,
 * password codes and checksum):
 *   java -cp target/classes stubs/MuxStandIn.java [--port 8090] [--dir stubs/files]
 *        [--type STM1_63xE1|STM1_16xE1+LAN|PDH-E3] [--id 1234] [--admin admin] [--full full]
 *        [--monitor monitor] [--snmp] [--backup] [--used 1,2,3] [--lost line,3] [--http-dir mux]
 *        [--remote-station 2] [--remote-port 1]
 * --used ticks I/F sel of those interfaces; --lost gives inputs as lost ("line" or interface
 * numbers); <dir>/lost.txt, when present, is reread on each alarm poll and replaces that list.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import common.LocalSession;
import common.Stm;

public class MuxStandIn {
    static final int DEVICE_ID = 0xA2;
    static final int PROTOCOL = 0x74;
    static final int LOCAL_STATION = 1;

    /** One multiplexer: a main image and, in backup mode, a backup image. */
    static class Station {
        byte[][] image = new byte[2][];
        byte[] alarmMem = new byte[512];
        byte[] pending;
        int selected;
        int number;
        int interfaces;

        Station(String type, int id, int number) {
            this.number = number;
            image[0] = newImage(type, id);
            image[1] = image[0].clone();
            image[1][3958] |= 1;
            interfaces = image[0][3906] == 0x09 ? 63 : 16;
            selected = active();
        }

        /** Follows the mode bits 1..2 of byte 3958: 2 forces main, 4 forces backup, else auto. */
        int active() {
            return backupMode() && (image[0][3958] & 6) == 4 ? 1 : 0;
        }

        boolean backupMode() {
            return (image[0][3907] & 1) != 0;
        }
    }

    static File dir = new File(".");
    static Station local;
    static Station remote;
    static Station current;
    static int remotePort = 0;
    static int hdlcPort = -1;
    static Set<String> lost = new HashSet<String>();

    public static void main(String[] args) throws IOException {
        int port = 8090;
        String type = "STM1_63xE1", httpDir = "mux";
        String admin = "admin", full = "full", monitor = "monitor", used = "", lostList = "";
        int id = 0x1234, remoteStation = 2;
        boolean snmp = false, backup = false;
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (a.equals("--snmp")) snmp = true;
            else if (a.equals("--backup")) backup = true;
            else {
                String v = args[++i];
                if (a.equals("--port")) port = Integer.parseInt(v);
                else if (a.equals("--dir")) dir = new File(v);
                else if (a.equals("--type")) type = v;
                else if (a.equals("--id")) id = Integer.parseInt(v, 16);
                else if (a.equals("--admin")) admin = v;
                else if (a.equals("--full")) full = v;
                else if (a.equals("--monitor")) monitor = v;
                else if (a.equals("--used")) used = v;
                else if (a.equals("--lost")) lostList = v;
                else if (a.equals("--http-dir")) httpDir = v;
                else if (a.equals("--remote-station")) remoteStation = Integer.parseInt(v);
                else if (a.equals("--remote-port")) remotePort = Integer.parseInt(v) - 1;
                else throw new IllegalArgumentException("unknown option " + a);
            }
        }
        dir.mkdirs();
        local = new Station(type, id, LOCAL_STATION);
        remote = new Station(type, id + 1, remoteStation);
        for (Station s : new Station[] {local, remote}) {
            for (byte[] img : s.image) {
                putPassword(img, 4020, admin);
                putPassword(img, 4022, full);
                putPassword(img, 4024, monitor);
                if (snmp) img[3907] |= 4;
                if (backup) img[3907] |= 1;
                for (String n : used.split("[,\\s]+"))
                    if (n.length() > 0) img[2304 + Integer.parseInt(n) - 1] = 1;
                putChecksum(img);
            }
            s.selected = s.active();
        }
        readLost(lostList);
        current = local;

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/" + httpDir + "/Proxy", MuxStandIn::proxy);
        server.createContext("/" + httpDir + "/SendText", MuxStandIn::sendText);
        server.createContext("/" + httpDir + "/ReceiveFile", MuxStandIn::receiveFile);
        server.start();
        System.out.println("Stand-in listening on 127.0.0.1:" + port + "/" + httpDir + " (" + type + ", unit id "
                + Integer.toHexString(id) + ", files in " + dir + ")");
    }

    /** A fresh image of the type, as the program's "Create new device" builds it, with device data. */
    static byte[] newImage(String type, int id) {
        byte[] m = new byte[4096];
        for (int i = 0; i < 2112; i++) m[i] = 0x20;
        m[3904] = 0x01;
        m[3905] = 0x03;
        m[3910] = 0x01;
        if (type.equals("STM1_63xE1")) {
            m[3906] = 0x09;
            m[3912] = 0x3f;
        } else if (type.equals("STM1_16xE1+LAN")) {
            m[3906] = 0x0b;
            m[3912] = 0x3f;
            m[2369] = 0x2e;
        } else if (type.equals("PDH-E3")) {
            m[3906] = 0x0c;
            m[3912] = 0x10;
        } else {
            throw new IllegalArgumentException("unknown type " + type);
        }
        putText(m, 3913, type);
        putText(m, 4028, "2014-03-12");
        m[4007] = (byte) id;
        m[4008] = (byte) (id >> 8);
        return m;
    }

    static void putText(byte[] m, int addr, String text) {
        byte[] b = text.getBytes();
        System.arraycopy(b, 0, m, addr, b.length);
        m[addr + b.length] = 0;
    }

    static void putPassword(byte[] m, int addr, String pass) {
        int code = Stm.passConvert(pass.toCharArray());
        m[addr] = (byte) code;
        m[addr + 1] = (byte) (code >> 8);
    }

    static int word(byte[] m, int addr) {
        return (m[addr] & 0xFF) + 256 * (m[addr + 1] & 0xFF);
    }

    static void putChecksum(byte[] m) {
        int sum = Stm.checksum(m);
        m[Stm.CHECKSUM_ADDR] = (byte) sum;
        m[Stm.CHECKSUM_ADDR + 1] = (byte) (sum >> 8);
    }

    static void readLost(String list) {
        lost.clear();
        for (String n : list.trim().split("[,\\s]+"))
            if (n.length() > 0) lost.add(n.toLowerCase());
    }

    //------------------------------------------------------------ HTTP
    static byte[] body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static void reply(HttpExchange ex, int code, byte[] data) throws IOException {
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(data);
            os.close();
        }
        ex.close();
    }

    static void sendText(HttpExchange ex) throws IOException {
        String name = ex.getRequestHeaders().getFirst("Transfer-File-Name");
        File f = new File(dir, name == null ? "" : name);
        if (name == null || name.length() == 0 || !f.isFile()) {
            name = ex.getRequestHeaders().getFirst("Transfer-File-Name2");
            f = new File(dir, name == null ? "" : name);
        }
        if (name == null || name.length() == 0 || !f.isFile()) reply(ex, 404, new byte[0]);
        else reply(ex, 200, Files.readAllBytes(f.toPath()));
    }

    static void receiveFile(HttpExchange ex) throws IOException {
        String name = ex.getRequestHeaders().getFirst("Transfer-File-Name");
        Files.write(new File(dir, new File(name).getName()).toPath(), body(ex));
        System.out.println("Stored file " + name);
        reply(ex, 200, new byte[0]);
    }

    static synchronized void proxy(HttpExchange ex) throws IOException {
        byte[] in = body(ex);
        if (in.length >= 5 && (in[0] & 0xFF) == 0x59 && in[1] == 0x01) {
            int[] f = new int[in.length];
            for (int i = 0; i < in.length; i++) f[i] = in[i] & 0xFF;
            reply(ex, 200, frame(f));
        } else {
            if (in.length > 1 || (in.length == 1 && in[0] != 0))
                System.out.println("Proxy command: " + new String(in));
            reply(ex, 200, new byte[0]);
        }
    }

    //------------------------------------------------------------ device
    /** Answers one frame: 0x59, 0x01, protocol, n, code, n parameters. An empty answer is none. */
    static byte[] frame(int[] f) {
        int code = f[4];
        int p1 = f.length > 5 ? f[5] : 0, p2 = f.length > 6 ? f[6] : 0;
        int[] ans = new int[4];
        ans[0] = code;
        Station s = current;
        switch (code) {
            case 0x01: {                                  // handshake with the password
                int pass = p1 + 256 * p2;
                byte[] m = local.image[local.active()];
                boolean full = pass != 0 && (pass == word(m, 4020) || pass == word(m, 4022));
                ans[1] = full ? 0 : LocalSession.PASSWORD_REFUSED;
                ans[2] = DEVICE_ID;
                ans[3] = PROTOCOL;
                current = local;
                break;
            }
            case 0x00:                                    // firmware id
                ans[2] = 0x01;
                ans[3] = 0x05;
                break;
            case 0x30:                                    // net number
                ans[2] = 0;
                break;
            case 0x34:                                    // station number
                ans[2] = (s.number >> 8) & 1;
                ans[3] = s.number & 0xFF;
                break;
            case 0x24: {                                  // set station
                int st = (p1 * 256 + p2) & 0x1FF;
                if (st == 0) current = local;
                else if ((st == remote.number || st == 0x100) && hdlcPort == remotePort) current = remote;
                else current = null;
                break;
            }
            case 0x27:                                    // HDLC port
                hdlcPort = p1;
                break;
            case 0x25:                                    // check remote station
                if (current != remote) ans[1] = 0xE0;
                ans[2] = DEVICE_ID;
                ans[3] = PROTOCOL;
                break;
            case 0x28:                                    // connection port
                ans[3] = remotePort;
                break;
            case 0x20:                                    // TS0 cross
                break;
            case 0x05:                                    // restart: no answer, back with the stored image
                for (Station st : new Station[] {local, remote}) {
                    st.pending = null;
                    st.selected = st.active();
                }
                current = local;
                System.out.println("Restarted");
                return new byte[0];
            case 0x0f:                                    // backup conditions 3954..3958
                if (s == null) {
                    ans[1] = 0xE0;
                    break;
                }
                for (byte[] m : s.image) {
                    for (int i = 0; i < 4; i++) m[3954 + i] = (byte) f[5 + i];
                    m[3958] = (byte) ((f[9] & ~1) | (m[3958] & 1));
                }
                break;
            default:
                if (s == null) {
                    ans[1] = 0xE0;
                    break;
                }
                return toBytes(device(s, code, f, ans));
        }
        return toBytes(ans);
    }

    /** The frames of this program's own codes, on the selected station. */
    static int[] device(Station s, int code, int[] f, int[] ans) {
        byte[] m = s.image[s.selected];
        if (code == LocalSession.DOWNLOAD_CHECK) {
            int id = word(m, 4007) ^ (s.active() == 1 ? 0xFF : 0);
            return new int[] {code, 0, 0, 0, id & 0xFF, id >> 8, m[3905] & 0xFF, m[3906] & 0xFF};
        } else if (code == LocalSession.VERSION) {
            ans[2] = 0x01;
            ans[3] = 0x03;
        } else if (code == LocalSession.SELECT_CFG) {
            s.selected = f[5] & 1;
            s.pending = null;
        } else if (code == LocalSession.WRITE_MEM) {
            if (s.pending == null) s.pending = m.clone();
            int addr = f[5] * 256 + f[6];
            for (int i = 0; i <= f[7]; i++) s.pending[addr + i] = (byte) f[8 + i];
        } else if (code == LocalSession.HIGHER_LAYER) {
            int hl = f[5];
            if (hl == 1 && s.pending != null) {            // store the written image
                if (Stm.checksum(s.pending) == word(s.pending, Stm.CHECKSUM_ADDR)) {
                    s.pending[3958] = (byte) ((s.pending[3958] & ~1) | s.selected);
                    s.image[s.selected] = s.pending;
                    s.pending = null;
                    System.out.println("Stored configuration of station " + s.number);
                } else {
                    ans[1] = 0xE2;
                    System.out.println("Refused configuration with a bad checksum");
                }
            } else if (hl == 2) {                          // read a block
                loopback(m);
                int addr = f[6] * 256 + f[7];
                return data(ans, m, addr, f[8] + 1);
            } else if (hl == 3) {                          // read alarm blocks
                alarms(s);
                return data(ans, s.alarmMem, f[7] * 8, f[6] * 8);
            } else if (hl == 4 && f[6] == 14) {            // reset latched alarms
                for (Station st : new Station[] {local, remote})
                    for (int i = 0; i < st.alarmMem.length; i++) st.alarmMem[i] &= 1;
                System.out.println("Alarms reset");
            }
        } else {
            ans[1] = 0xE1;
        }
        return ans;
    }

    static int[] data(int[] ans, byte[] m, int addr, int len) {
        int[] r = new int[4 + len];
        System.arraycopy(ans, 0, r, 0, 4);
        for (int i = 0; i < len; i++) r[4 + i] = m[addr + i] & 0xFF;
        return r;
    }

    static byte[] toBytes(int[] a) {
        byte[] b = new byte[a.length];
        for (int i = 0; i < a.length; i++) b[i] = (byte) a[i];
        return b;
    }

    /** The received-trace area as a looped-back line: each trace comes back with its checksum. */
    static void loopback(byte[] m) {
        if (m[3906] == 0x0c) {
            System.arraycopy(m, 2048, m, 2784, 4);
            return;
        }
        System.arraycopy(m, 2048, m, 2784, 16);
        System.arraycopy(m, 2064, m, 2800, 16);
        for (int i = 0; i < 63; i++) System.arraycopy(m, i * 16, m, 2816 + i * 16, 16);
    }

    /**
     * Alarm bytes: 0 line (RS, or E3), 1 MS, 2 VC4, 8+i interface i+1; bit 0 active, bit 1 latched
     * until the reset command. An interface counts only while its I/F sel is ticked.
     */
    static void alarms(Station s) {
        File f = new File(dir, "lost.txt");
        if (f.isFile()) {
            try {
                readLost(new String(Files.readAllBytes(f.toPath())));
            } catch (IOException e) {
                System.out.println(e);
            }
        }
        byte[] m = s.image[s.selected];
        boolean line = lost.contains("line");
        int lines = m[3906] == 0x0c ? 1 : 3;
        for (int i = 0; i < lines; i++) setAlarm(s, i, line);
        for (int i = 0; i < s.interfaces; i++)
            setAlarm(s, 8 + i, m[2304 + i] == 1 && lost.contains(Integer.toString(i + 1)));
    }

    static void setAlarm(Station s, int i, boolean active) {
        s.alarmMem[i] = (byte) (active ? 3 : s.alarmMem[i] & 2);
    }
}
