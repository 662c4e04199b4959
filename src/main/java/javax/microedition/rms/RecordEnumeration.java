package javax.microedition.rms;

/**
 * Stand-in for the MIDP <code>RecordEnumeration</code>. It holds no records.
 * @see RecordStore#enumerateRecords RecordStore.enumerateRecords()
 */
public class RecordEnumeration {

  /**
   * There is never a next record, so this always fails.
   * @return never returns normally
   * @throws Exception always
   */
  public byte[] nextRecord() throws Exception {
    // Nothing is ever held, so the first call throws; the exception carries no message.
    throw new Exception();
  }
}
