/*
 * Loads one sound when constructed and plays it through Java Sound: MIDI types become a sequence
 * in an opened sequencer, and other types an opened Clip. The type number from Manager picks the
 * branch here and again in start and stop. Load errors are printed, not thrown, and may leave the
 * sequencer or clip null, in which case start and stop print the resulting exception too.
 */
package javax.microedition.media;

import java.io.BufferedInputStream;
import java.io.InputStream;

import javax.microedition.media.control.ControlImplementation;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

public class PlayerImplementation implements Player {
   private int m_state;
   private int m_loopCount;
   private int m_contentType;
   private Sequence m_sequence;
   private Sequencer m_sequencer;
   private Clip m_clip;

   public PlayerImplementation(String name, int contentType) {
      m_contentType = contentType;
      if (Manager.IS_MIDI[m_contentType]) {
         try {
            // Class.getResourceAsStream resolves a name without a leading slash against this
            // class's package.
            InputStream stream = this.getClass().getResourceAsStream(name);
            m_sequence = MidiSystem.getSequence(stream);
            m_sequencer = MidiSystem.getSequencer();
            m_sequencer.open();
            m_sequencer.setSequence(m_sequence);
            stream.close();
         } catch (Exception e) {
            e.printStackTrace();
         }
      } else {
         try {
            // Resolved as in the MIDI branch, so a name from the classpath root starts with "/".
            AudioInputStream ais = AudioSystem.getAudioInputStream(this.getClass().getResource(name));
            m_clip = AudioSystem.getClip();
            m_clip.open(ais);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   public PlayerImplementation(InputStream stream, int contentType) {
      // Java Sound reads a header with mark and reset, which a stream from a jar does not support.
      stream = new BufferedInputStream(stream);
      m_contentType = contentType;
      if (Manager.IS_MIDI[m_contentType]) {
         try {
            m_sequence = MidiSystem.getSequence(stream);
            m_sequencer = MidiSystem.getSequencer();
            m_sequencer.open();
            m_sequencer.setSequence(m_sequence);
            // Closing the buffer also closes the caller's stream.
            stream.close();
         } catch (Exception e) {
            e.printStackTrace();
         }
      } else {
         try {
            AudioInputStream ais = AudioSystem.getAudioInputStream(stream);
            m_clip = AudioSystem.getClip();
            m_clip.open(ais);
            // Clip.open has read all the audio data into memory, so the stream is no longer
            // needed.
            stream.close();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * Each call returns a new control whose level lives only in that object, and the requested type
    * is not checked.
    */
   public Control getControl(String controlType) {
      return new ControlImplementation();
   }

   public Control[] getControls() {
      return new ControlImplementation[5];
   }

   /**
    * Either field may be null, since each type builds only one of them and a failed load can leave
    * both unset.
    */
   public void close() {
      if (m_sequencer != null) {
         m_sequencer.close();
      }

      if (m_clip != null) {
         m_clip.close();
      }

   }

   public void deallocate() throws IllegalStateException {
   }

   public String getContentType() {
      return Manager.CONTENT_STRINGS[m_contentType];
   }

   public int getState() {
      return m_state;
   }

   public void prefetch() throws MediaException, IllegalStateException {
   }

   public void realize() throws MediaException, IllegalStateException {
   }

   public void setLoopCount(int count) {
      m_loopCount = count;
   }

   /**
    * A clip is stopped and rewound first, so start always plays it from the beginning, even
    * mid-play. A MIDI sequence resumes from its tick position, which stop resets to 0.
    */
   public void start() throws MediaException, IllegalStateException {
      try {
         if (Manager.IS_MIDI[m_contentType]) {
            m_sequencer.start();
         } else {
            if (m_clip.isRunning()) {
               m_clip.stop();
            }

            m_clip.setFramePosition(0);
            m_clip.start();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void stop() throws MediaException, IllegalStateException {
      try {
         if (Manager.IS_MIDI[m_contentType]) {
            m_sequencer.stop();
            m_sequencer.setTickPosition(0L);
         } else if (m_clip.isRunning()) {
            m_clip.stop();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
