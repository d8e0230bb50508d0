package fr.rendatro.elipse.cpv.deri.output;

import fr.rendatro.elipse.cpv.deri.application.IODCore;
import fr.rendatro.elipse.cpv.deri.application.block.Block;
import fr.rendatro.elipse.cpv.deri.application.utils.Attribute;
import fr.rendatro.elipse.cpv.deri.application.utils.DeriAction;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sortie.
 *
 */
public abstract class Output extends Block {

	/**
	 * Application.
	 */
	public IODCore app;
	
	/**
	 * True while a message is playing; subclasses queue incoming text in messages meanwhile.
	 */
	boolean parle;
	ArrayList<String> messages;
	TTSListener TTSlistener;
	
	/**
	 * Dernier message envoyé.
	 */
	private String dernierMessage;
	
	/**
	 * Création d'une sortie.
	 * @param app
	 * @param id
	 */
	public Output(IODCore app, String id) {
		super(id);
		this.app = app;
		messages = new ArrayList<String>();
		parle = false;
		TTSlistener = null;
	}

	/**
	 * Enregistre un listener puis lance le message.
	 * @param text
	 * @param listener
	 */
	public void message(String text, TTSListener listener) {
		// The new listener replaces any previous one.
		TTSlistener = listener;
		message(text);
	}
	
	/**
	 * Garde le message en mémoire comme dernier message.
	 * @param s
	 */
	public void message(String s) {
		dernierMessage = s;
	}
	
	/**
	 * Relance le dernier message.
	 */
	public void relanceMessage() {
		message(dernierMessage);
	}
	
	/**
	 * Gère la pile des messages dans une entrée TTS.
	 */
	public void gestionPileMessage() {
		// The first waiting message is played next; the listener is told only when the queue is
		// empty. It is cleared after fin, so it fires once.
		parle = false;
		
		if(messages.size() > 0) {
			HashMap<Attribute, Object> atts = new HashMap<Attribute, Object>();
			atts.put(Attribute.TEXT, messages.remove(0));
			receipt(null, DeriAction.PLAY_TEXT, null, atts);
		} else {
			TTSListener listener = TTSlistener;
			if(listener != null) {
				listener.fin();
				TTSlistener = null;
			}
		}
	}
	
	@Override
	public abstract void receipt(String idLayer, DeriAction action, String idResource, HashMap<Attribute, Object> atts);
}
