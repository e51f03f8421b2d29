package common;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Loads the program's images from its own resources, through About's class loader.
 */
public class MuxImage {

    public Icon loadResources(String name) {
        URL url = About.cl.getResource(name);
        if (url == null) return null;
        return new ImageIcon(url);
    }
}
