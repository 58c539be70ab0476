package kasa.device;

/** A panel that takes the codes of the readers (scanner) while its dialog is open. */
public interface ReadersListener {
  /**
   * Readers.codeReaded calls this on the event thread.
   */
  void codeReaded(String code, boolean isBarcode);
}
