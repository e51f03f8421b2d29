package common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CommunicationTest {
    static StandIn standIn;

    @BeforeAll
    static void start() throws Exception {
        Ui.show();
        standIn = StandIn.start("--id", "4a21");
    }

    @AfterAll
    static void stop() throws Exception {
        standIn.stop();
    }

    @Test
    void receiveWritesTheConfigurationFile() throws Exception {
        Stm.password = Stm.passConvert("full".toCharArray());
        ClearCfg.run();
        String[] r = Ui.run(new Upload(0, 32, 128), ((BackupCfg) Stm.panels[1]).new AfterUploadAdapter(0));
        assertSame("OK", r[0], r[1]);
        assertTrue(new File(Stm.dirForCfgFiles, "4a21.mcf").isFile());
        assertEquals("STM1_63xE1", Stm.getStringFromCfg(3913));
    }
}
