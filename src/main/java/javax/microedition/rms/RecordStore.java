package javax.microedition.rms;

/**
 * Stand-in for the MIDP <code>RecordStore</code>. It keeps no data: stores
 * are never persisted and added records are discarded.
 *
 * @see javax.microedition.rms.RecordStore#deleteRecordStore RecordStore.deleteRecordStore()
 * @see javax.microedition.rms.RecordStore#openRecordStore RecordStore.openRecordStore()
 * @see javax.microedition.rms.RecordStore#enumerateRecords RecordStore.enumerateRecords()
 * @see javax.microedition.rms.RecordStore#closeRecordStore RecordStore.closeRecordStore()
 */
public class RecordStore {

  /**
   * Returns a new, empty record store on every call; the arguments are ignored.
   * @param recordStoreName
   *           The name of the record store
   * @param createIfNecessary
   *            Whether the record store should be created if missing
   * @return A new, empty <CODE>RecordStore</CODE>
   * @see     #closeRecordStore closeRecordStore()
   */
  public static RecordStore openRecordStore(String recordStoreName, boolean
                          createIfNecessary)  {
    // Each call returns a distinct object, so two opens of the same name share no state. A missing
    // store never causes a failure, even when createIfNecessary is false.
    return new RecordStore();
  }

  /**
   * Does nothing, as no record store is ever persisted.
   * @param recordStoreName
   *           The name of the record store
   */
  public static void deleteRecordStore(String recordStoreName) {
  }

  /**
   * Returns an enumeration with no records; the arguments are ignored.
   *
   * @param filter
   *            Filter to examine records
   * @param comparator
   *            Comparator to order records
   * @param keepUpdated
   *            Whether changes should be kept up to date
   * @return An empty enumeration
   * @see RecordEnumeration
   */
  public RecordEnumeration enumerateRecords(
      Object filter,
      Object comparator,
      boolean keepUpdated) {
   // The filter and comparator are never read, so null is accepted. Records passed to addRecord
   // earlier never appear, because nextRecord on the result always throws.
   return new RecordEnumeration();
 }

 /**
  * Does nothing.
  */
 public void closeRecordStore() {
 }


 /**
  * Discards the given data; nothing is stored.
  *
  * @param data
  *            The data to be stored in the record
  * @param offset
  *            The offset into the byte array
  * @param numBytes
  *            The number of bytes to use from this array
  */
 public void addRecord(byte[] data, int offset, int numBytes)    {
 }
}
