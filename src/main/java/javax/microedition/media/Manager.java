/*
 * Creates players from a resource name, matched by file extension, or from a stream with a MIME
 * type. Both paths find a type number that indexes the parallel tables CONTENT_STRINGS, EXTENSIONS
 * and IS_MIDI. PlayerImplementation reads those tables with the same number, so they must keep the
 * same length and order.
 */
package javax.microedition.media;

import java.io.InputStream;

public class Manager {
   public static final String TONE_DEVICE_LOCATOR = "duh";
   public static final String[] CONTENT_STRINGS = new String[]{"audio/midi", "audio/wav", "audio/amr"};
   public static final String[] EXTENSIONS = new String[]{".mid", ".wav", ".amr"};
   public static final boolean[] IS_MIDI = new boolean[]{true, false, false};
   public static final String[] PROTOCOLS = new String[]{"a", "b"};

   public static Player createPlayer(InputStream stream, String type) throws MediaException {
      return new PlayerImplementation(stream, getTypeNumber(type));
   }

   public static Player createPlayer(String locator) throws MediaException {
      int typeIndex = -1;

      // The last extension found wins, and one at position 0 does not count: "/snd/a.wav" gives 1.
      for(int i = 0; i < EXTENSIONS.length; ++i) {
         if (locator.toLowerCase().indexOf(EXTENSIONS[i]) > 0) {
            typeIndex = i;
         }
      }

      // A type that is not in the table has no player.
      if (typeIndex < 0) {
         throw new MediaException();
      }

      return new PlayerImplementation(locator, typeIndex);
   }

   private static int getTypeNumber(String type) throws MediaException {
      int typeIndex = -1;

      // Only an exact match after lowercasing counts, so "Audio/MIDI" gives 0 but "audio/midi; x"
      // throws.
      for(int i = 0; i < CONTENT_STRINGS.length; ++i) {
         if (type.toLowerCase().compareTo(CONTENT_STRINGS[i]) == 0) {
            typeIndex = i;
         }
      }

      if (typeIndex < 0) {
         throw new MediaException();
      }

      return typeIndex;
   }

   public static String[] getSupportedContentTypes(String protocol) {
      return CONTENT_STRINGS;
   }

   public static String[] getSupportedProtocols(String contentType) {
      return PROTOCOLS;
   }

   public static void playTone(int note) {
   }
}
