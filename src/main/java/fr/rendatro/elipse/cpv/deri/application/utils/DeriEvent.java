/*
 * Lists the events the application handles. Each event has a display label and one flag per
 * platform telling whether the event is offered there. getList filters the constants by that flag
 * and keeps their declaration order.
 */
package fr.rendatro.elipse.cpv.deri.application.utils;

import java.util.Vector;

/**
 * Liste des événements possibles.
 *
 */
public enum DeriEvent {
	DOUBLE_TAP("Double tape", true, false),
	LONG_TAP("Tape long", true, false),
	TAP_LONG_TAP("Tape + tape long", true, false),
	SWIPE("Balayage", true, false),
	TAP("Tape", true, false),
	
	PIECE_ENTERED("Entrée d'un pion", false, true),
	PIECE_EXITED("Sortie d'un pion", false, true),
	PIECE_MOVED("Mouvement d'un pion", false, true),
	
	ADD_EVENT_HANDLER("Ajout événement", false, false),
	ADD_IOD("Ajout IOD", false, false),
	ADD_LAYER("Ajout calque", false, false),
	ADD_RESOURCE("Ajout ressource", false, false),
	CLOSE_IOD("Fermeture IOD", false, false),
	DISABLE_ELEMENT("Désactivation élément", false, false),
	ENABLE_ELEMENT("Activation élément", false, false),
	EXIT("Sortie", false, false),
	GET_DESCRIPTION("Demande description", false, false),
	GET_IOD("Demande IOD", false, false),
	GET_LAYER("Demande calque", false, false),
	GET_NB_IOD("Demande nombre IOD", false, false),
	GET_NB_LAYER("Demande nombre calques", false, false),
	NEW_IOD("Nouveau IOD", false, false),
	NONE("Rien", false, false),
	OPEN_IMAGE("Ouverture image", false, false),
	OPEN_IOD("Ouverture IOD", false, false),
	SAVE_IOD("Sauvegarde IOD", false, false),
	SWITCH_TO_APP("Passage à l'application", false, false),
	SWITCH_TO_APP_MENU("Passage au menu", false, false),
	SWITCH_TO_LAYER_MENU("Passage au menu calque", false, false);
	 
	String label;
	boolean[] enable;
	
	/**
	 * The enable array is sized by the number of Platform constants and indexed by ordinal. Only
	 * the DERI and TANGIBLE_BOX slots are set, so any other Platform constant reads false for
	 * every event.
	 */
	private DeriEvent(String l, boolean deri, boolean tb) {
		label = l;
		enable = new boolean[Platform.values().length];
		enable[Platform.DERI.ordinal()] = deri;
		enable[Platform.TANGIBLE_BOX.ordinal()] = tb;
	}
	
	@Override
	public String toString() {
		return label;
	}
	
	/**
	 * For example, getList(DERI) returns the five touch gestures from DOUBLE_TAP to TAP, and
	 * getList(TANGIBLE_BOX) returns the three PIECE_ events. Events flagged false for both
	 * platforms, such as NONE, never appear. A new Vector is built on each call.
	 */
	public static Vector<DeriEvent> getList(Platform pf) {
		Vector<DeriEvent> list = new Vector<DeriEvent>();
		for(DeriEvent e : values()) {
			if(e.enable[pf.ordinal()])
				list.add(e);
		}
		return list;
	}
}
