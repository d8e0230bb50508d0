/*
 * Represents a layer whose id, name and enabled flag sit in the inherited attribute map; the
 * convenience constructors number layers from a shared static counter. Incoming messages are
 * accepted but cause no change.
 */
package fr.rendatro.elipse.cpv.deri.application.block;

import fr.rendatro.elipse.cpv.deri.application.utils.Attribute;
import fr.rendatro.elipse.cpv.deri.application.utils.DeriAction;

import java.util.HashMap;

public class Layer extends Block {
	/**
	 * Shared by all instances; reset or set it before building a fresh set so generated ids start
	 * from the wanted number.
	 */
	private static int nbLayer = 0;

	public Layer() {
		// The pre-increment runs before the second format reads the counter, so with the counter
		// at 0 both id and name use 1: id layer_01, name 01.
		this("layer_"+String.format("%02d", ++nbLayer), String.format("%02d", nbLayer), false);
	}

	public Layer(boolean enabled) {
		this("layer_"+String.format("%02d", ++nbLayer), String.format("%02d", nbLayer),enabled);
	}

	public Layer(String name) {
		this("layer_"+String.format("%02d", ++nbLayer),name, false);
	}

	public Layer(String name, boolean enabled) {
		this("layer_"+String.format("%02d", ++nbLayer),name, enabled);
	}

	public Layer(String id, String name, boolean enabled) {
		super(id);
		attributs.put(Attribute.ID, id);
		attributs.put(Attribute.NAME, name);
		attributs.put(Attribute.ENABLED, enabled);
	}

	public static void resetNb() {
		nbLayer = 0;
	}

	public static void setNbLayer(int nb) {
		nbLayer = nb;		
	}
	
	public String getName() {
		return (String) attributs.get(Attribute.NAME);
	}

	public void setName(String name) {
		attributs.put(Attribute.NAME, name);
	}

	public boolean isEnabled() {
		return (boolean) attributs.get(Attribute.ENABLED);
	}

	public void setEnabled(boolean enabled) {
		attributs.put(Attribute.ENABLED, enabled);
	}

	public void toggle() {
		setEnabled(!isEnabled());
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(getName());

		return buf.toString();
	}

	@Override
	public void receipt(String idLayer, DeriAction action, String idResource, HashMap<Attribute, Object> atts) {
		switch (action) {
		case PREVIOUS:break;
		case NEXT:break;
		case APP_MENU:break;
		case LAYER_MENU:break;
		default:break;
		}
	}
}
