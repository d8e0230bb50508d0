package fr.rendatro.elipse.cpv.deri.output;

/**
 * Listener associé au TTS.
 *
 */
public interface TTSListener {
	/**
	 * Appelé à la fin de la lecture des messages.
	 */
    public void fin();
}
