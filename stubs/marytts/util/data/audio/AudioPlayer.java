/*
 * Stand-in for MARY's marytts.util.data.audio.AudioPlayer, which no registry serves, and for the
 * sound device these machines lack: started as a thread, it takes the audio to its end in the
 * time it lasts, then tells the listener that the line closed (LineEvent CLOSE).
 */
package marytts.util.data.audio;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

public class AudioPlayer extends Thread {

    private final AudioInputStream ais;
    private final LineListener lineListener;

    public AudioPlayer(AudioInputStream ais, LineListener lineListener) {
        this.ais = ais;
        this.lineListener = lineListener;
    }

    @Override
    public void run() {
        try {
            long bytes = ais.transferTo(OutputStream.nullOutputStream());
            float bytesPerSecond = ais.getFormat().getFrameRate() * ais.getFormat().getFrameSize();
            Thread.sleep(Math.round(1000 * bytes / bytesPerSecond));
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        // The line that would have played the audio; there is no device behind it.
        Line line = (Line) Proxy.newProxyInstance(Line.class.getClassLoader(), new Class<?>[] {Line.class},
                (proxy, method, args) -> null);
        lineListener.update(new LineEvent(line, LineEvent.Type.CLOSE, AudioSystem.NOT_SPECIFIED));
    }
}
