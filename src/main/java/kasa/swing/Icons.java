package kasa.swing;

import java.net.URL;

import javax.swing.ImageIcon;

/** Images from the resource folder kasa/swing/icons. */
public class Icons {

  public static ImageIcon getIcon(String name) {
    // The path is relative to the kasa/swing package. A missing image gives null, not an
    // exception.
    URL url = Icons.class.getResource("icons/" + name);
    return url == null ? null : new ImageIcon(url);
  }
}
