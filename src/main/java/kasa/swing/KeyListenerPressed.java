package kasa.swing;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.function.Consumer;

/** A key listener that hands each pressed key to one method. */
public class KeyListenerPressed extends KeyAdapter {
  private final Consumer<KeyEvent> listener;

  public KeyListenerPressed(Consumer<KeyEvent> listener) {
    this.listener = listener;
  }

  @Override
  public void keyPressed(KeyEvent e) {
    // Only key presses are forwarded. Typed and released events are ignored.
    listener.accept(e);
  }
}
