package common;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and configuration files (.mcf) in the file chooser.
 */
public class MuxFilter extends FileFilter {

    public boolean accept(File f) {
        return f.isDirectory() || f.getName().toLowerCase().endsWith(".mcf");
    }

    public String getDescription() {
        return "Configuration files (*.mcf)";
    }
}
