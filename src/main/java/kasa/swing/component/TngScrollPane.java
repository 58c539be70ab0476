/*
 * A plain JScrollPane subtype that adds no behaviour.
 */
package kasa.swing.component;

import javax.swing.JScrollPane;

public class TngScrollPane extends JScrollPane {
}
