package fr.rendatro.elipse.cpv.deri.output;

import fr.rendatro.elipse.cpv.deri.application.IODCore;
import fr.rendatro.elipse.cpv.deri.application.utils.Attribute;
import fr.rendatro.elipse.cpv.deri.application.utils.DeriAction;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.UnsupportedAudioFileException;

import marytts.client.MaryClient;
import marytts.util.data.audio.AudioPlayer;
import marytts.util.http.Address;

/**
 * Sortie Mary TTS.
 *
 */
public class MaryTTSOutput extends Output {
	
	private static final String defaultVoiceName = "upmc-pierre-hsmm";
	
	private static final String outputType = "AUDIO";
	private static final String inputType = "TEXT";
	private static final String audioType = "WAVE"; // AudioFileFormat.Type.WAVE
	
	private static final String locale = "fr";
	
	MaryClient mary;
	ByteArrayOutputStream baos;
	
	/**
	 * Création d'une sortie gérée par {@link MaryClient}.
	 * @param app
	 * @param id
	 */
	public MaryTTSOutput(IODCore app, String id) {
		super(app, id);
		// The server address comes from the server.host and server.port properties, defaulting to
		// localhost and 59125.
		String serverHost = System.getProperty("server.host", "localhost");
		int serverPort = Integer.getInteger("server.port", 59125);
		try {
			// If the connection fails, the error is printed and mary stays null: receipt then
			// reports each text as not spoken.
			mary = MaryClient.getMaryClient(new Address(serverHost, serverPort));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void receipt(String idLayer, DeriAction action, String idResource, HashMap<Attribute, Object> atts) {
		String text = (String) atts.get(Attribute.TEXT);
		
		// Stores the text so that relanceMessage can repeat it.
		super.message(text);
		
		// While a phrase is playing, new text is queued instead. Text equal to the last queued
		// entry is not added again.
		if(parle) {
			// met la ressource text en attente (s'il n'y est pas déjà)
			int N = messages.size();
			if(N == 0 || (N > 0 && !messages.get(N-1).equals(text)))
				messages.add(text);
		} else {
			parle = true;
			try {
				if (mary == null)
					throw new IOException("Pas de serveur MARY en " + System.getProperty("server.host", "localhost"));
				baos = new ByteArrayOutputStream();
				// Only the first 50 characters are synthesized; a 120-character text is cut to 50.
				mary.process(text.substring(0, Math.min(50, text.length())), inputType, outputType, locale, audioType, defaultVoiceName, baos);
				AudioInputStream ais = AudioSystem.getAudioInputStream(new ByteArrayInputStream(baos.toByteArray()));
				AudioPlayer ap = new AudioPlayer(ais, new LineListener() {
					
					@Override
			        public void update(LineEvent event){
			            // CLOSE means playback ended, and it clears the speaking flag through
			            // Output.
			            if (event.getType() == LineEvent.Type.CLOSE)
			        		gestionPileMessage();
			        } 
				});
				ap.start();
			} catch (UnsupportedAudioFileException | IOException e) {
				e.printStackTrace();
				// This text is not spoken: the output is free for the next one.
				gestionPileMessage();
			}
		}
	}
}
