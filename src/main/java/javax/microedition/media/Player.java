/*
 * Playback interface with state codes, which Manager returns as PlayerImplementation; there, of
 * the lifecycle calls, only start, stop and close reach Java Sound.
 */
package javax.microedition.media;

public interface Player extends Controllable {
   int CLOSED = 0;
   int UNREALIZED = 1;
   int REALIZED = 2;
   int PREFETCHED = 3;
   int STARTED = 4;
   int TIME_UNKNOWN = 5;

   void close();

   void deallocate() throws IllegalStateException;

   String getContentType();

   int getState();

   void prefetch() throws MediaException, IllegalStateException;

   void realize() throws MediaException, IllegalStateException;

   void setLoopCount(int count);

   void start() throws MediaException, IllegalStateException;

   void stop() throws MediaException, IllegalStateException;
}
