/*
 * Stand-in for MARY's marytts.client.MaryClient and the MARY server it calls, which no registry
 * serves and which cannot be had here: process() hands the text to Debian's espeak-ng, in the
 * voice of the locale, and writes the WAVE audio it makes to the stream.
 */
package marytts.client;

import marytts.util.http.Address;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class MaryClient {

    private final Address address;

    private MaryClient(Address address) {
        this.address = address;
    }

    public static MaryClient getMaryClient(Address serverAddress) throws IOException {
        return new MaryClient(serverAddress);
    }

    /**
     * Only TEXT in and WAVE AUDIO out, as MaryTTSOutput asks; the voice comes from the locale.
     * Throws an IOException when no audio can be made, as the real client does.
     */
    public void process(String input, String inputType, String outputType, String locale, String audioType,
                        String voice, OutputStream output) throws IOException {
        File wave = File.createTempFile("mary", ".wav");
        try {
            Process espeak = new ProcessBuilder("espeak-ng", "-v", locale, "-w", wave.getPath(), input)
                    .redirectErrorStream(true).start();
            String message = new String(espeak.getInputStream().readAllBytes());
            if (espeak.waitFor() != 0 || wave.length() == 0) {
                throw new IOException(address + " : aucune synthèse pour « " + input + " » " + message);
            }
            Files.copy(wave.toPath(), output);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        } finally {
            wave.delete();
        }
    }
}
