/*
 * Base of all blocks: each holds an attribute map keyed by Attribute, with its id under
 * Attribute.ID, and a list of Trigger links. The sendAttributs variants walk the links and call
 * receipt on each link's target with this block's own attribute map, filtering by event and, for
 * swipes, also by gesture. Subclasses decide what receipt does with the message.
 */
package fr.rendatro.elipse.cpv.deri.application.block;

import fr.rendatro.elipse.cpv.deri.application.utils.Attribute;
import fr.rendatro.elipse.cpv.deri.application.utils.DeriAction;
import fr.rendatro.elipse.cpv.deri.application.utils.DeriEvent;
import fr.rendatro.elipse.cpv.deri.application.utils.Gesture;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class Block implements Comparable<Block> {

	public ArrayList<Trigger> listOfTriggers;
	public HashMap<Attribute, Object> attributs;

	public Block() {
		listOfTriggers = new ArrayList<Trigger>();
		attributs = new HashMap<>();
	}

	public Block(String id) {
		this();
		// The id lives in the map, so clear() also drops it and getId then returns null.
		attributs.put(Attribute.ID, id);
	}

	public void copyAttributes(HashMap<Attribute, Object> atts) {
		// Existing keys are overwritten by the incoming values.
		attributs.putAll(atts);
	}
	
	public void setAttribute(Attribute att, Object val){
		attributs.put(att,val);
	}

	public void clear() {
		attributs.clear();
	}

	public String getId() {
		return (String) attributs.get(Attribute.ID);
	}
	public void setId(String id) {
		attributs.put(Attribute.ID,id);
	}

	public Object getAttributes(Attribute key) {
		return attributs.get(key);
	}

	public abstract void receipt(String idLayer, DeriAction action, String idResource, HashMap<Attribute, Object> atts);

	public void addLink(Trigger event) {
		listOfTriggers.add(event);
	}

	public boolean removeEvent(Trigger event) {
		return listOfTriggers.remove(event);
	}

	public void sendAttributs() {
		// Sends to every link regardless of its event.
		for (Trigger link : listOfTriggers) 
			link.getTarget().receipt(link.getIdLayer(), link.getAction(), link.getIdRessource(), attributs);
	}
	
	public void sendAttributs(DeriEvent evt) {
		for (Trigger link : listOfTriggers) {
			if(link.getEvent().equals(evt)){
				link.getTarget().receipt(link.getIdLayer(), link.getAction(), link.getIdRessource(), attributs);
			}
		}
	}
		
	public void sendAttributs(DeriEvent evt, Gesture gesture) {
		for (Trigger link : listOfTriggers) {
			if(link.getEvent().equals(evt)){
				// Only swipe links also need a matching gesture, compared with ==; other events
				// ignore the gesture argument.
				if(evt == DeriEvent.SWIPE){
					if(gesture==link.getGesture()){
						link.getTarget().receipt(link.getIdLayer(), link.getAction(), link.getIdRessource(), attributs);
					}
				}else{
					link.getTarget().receipt(link.getIdLayer(), link.getAction(), link.getIdRessource(), attributs);
				}
			}
		}
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("------\n\r");
		for (Attribute att : attributs.keySet()) {
			buf.append(" / ");
			buf.append(att.name());
			buf.append("=");
			buf.append(attributs.get(att));
		}
		for (Trigger t : listOfTriggers) {
			buf.append("\n\r");
			buf.append("\t --> ");
			buf.append(t);
		}
		return buf.toString();
	}

	@Override
	public int compareTo(Block b) {
		// Orders blocks by id string, so both blocks need an id set.
		return getId().compareTo(b.getId());
	}
}
