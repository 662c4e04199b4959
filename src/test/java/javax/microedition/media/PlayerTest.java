/*
 * Creates players through Manager, from a resource locator or from a stream with a content type.
 * Each test reads the private m_clip or m_sequencer field to check that start, stop and close
 * reach the underlying Java Sound object, and that unlisted types are refused.
 */
package javax.microedition.media;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.channels.Channels;

import javax.microedition.media.control.ToneControl;
import javax.microedition.media.control.VolumeControl;
import javax.sound.midi.Sequencer;
import javax.sound.sampled.Clip;

import org.junit.jupiter.api.Test;

/**
 * Players made by Manager play through Java Sound.
 */
class PlayerTest {
   @SuppressWarnings("unchecked")
   private static <T> T field(Player player, String name) throws Exception {
      // The field is looked up on PlayerImplementation, so it must be declared there and not in a
      // superclass.
      Field field = PlayerImplementation.class.getDeclaredField(name);
      field.setAccessible(true);
      return (T) field.get(player);
   }

   @Test
   void waveLocatorPlaysThroughAClip() throws Exception {
      Player player = Manager.createPlayer("/tone.wav");
      Clip clip = field(player, "m_clip");
      assertNotNull(clip);
      player.start();
      // The clip starts on its own, so the test polls for up to 30 seconds for its position to
      // move.
      long end = System.currentTimeMillis() + 30000;
      while (clip.getFramePosition() == 0 && System.currentTimeMillis() < end) {
         Thread.sleep(1);
      }
      assertTrue(clip.getFramePosition() > 0);
      player.stop();
      assertFalse(clip.isRunning());
      // Controls are looked up by type name.
      assertTrue(player.getControl("VolumeControl") instanceof VolumeControl);
      assertTrue(player.getControl("ToneControl") instanceof ToneControl);
      player.close();
      assertFalse(clip.isOpen());
   }

   @Test
   void midiLocatorPlaysThroughASequencer() throws Exception {
      Player player = Manager.createPlayer("/tune.mid");
      Sequencer sequencer = field(player, "m_sequencer");
      assertNotNull(sequencer);
      player.start();
      assertTrue(sequencer.isRunning());
      player.stop();
      assertFalse(sequencer.isRunning());
      // stop also rewinds the sequencer to tick 0.
      assertEquals(0L, sequencer.getTickPosition());
      player.close();
      assertFalse(sequencer.isOpen());
   }

   @Test
   void streamWithoutMarkAndResetStillOpens() throws Exception {
      // A resource stream from a jar cannot mark and reset.
      InputStream stream = Channels.newInputStream(Channels.newChannel(getClass().getResourceAsStream("/tone.wav")));
      // Without mark support the player cannot peek at the stream and rewind it, yet a clip must
      // still be built.
      assertFalse(stream.markSupported());
      Player player = Manager.createPlayer(stream, "audio/wav");
      assertNotNull(field(player, "m_clip"));
   }

   @Test
   void typeNotInTheTableIsRefused() {
      // Both the .ogg locator and the audio/ogg type must throw MediaException.
      assertThrows(MediaException.class, () -> Manager.createPlayer("/tone.ogg"));
      assertThrows(MediaException.class, () -> Manager.createPlayer(getClass().getResourceAsStream("/tone.wav"), "audio/ogg"));
   }
}
