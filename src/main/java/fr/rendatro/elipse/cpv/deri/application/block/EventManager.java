/*
 * Acts as a source only: it ignores messages it receives and, when told to send, forwards its
 * attribute map, including the EVENT_TYPE entry read by getEventType, to every linked target
 * without any event filtering.
 */
package fr.rendatro.elipse.cpv.deri.application.block;

import fr.rendatro.elipse.cpv.deri.application.utils.Attribute;
import fr.rendatro.elipse.cpv.deri.application.utils.DeriAction;
import fr.rendatro.elipse.cpv.deri.application.utils.DeriEvent;

import java.util.HashMap;

public class EventManager extends Block {

	
	public EventManager() {
		super();
	}
		
	@Override
	public void receipt(String idLayer, DeriAction action, String idResource, HashMap<Attribute, Object> atts) {
	}

	public DeriEvent getEventType(){
		return (DeriEvent) attributs.get(Attribute.EVENT_TYPE);
	}
	
	@Override
	public void sendAttributs() {
		for (Trigger link : listOfTriggers) {
			link.getTarget().receipt(link.getIdLayer(), link.getAction(), link.getIdRessource(), attributs);
		}
	}
}
