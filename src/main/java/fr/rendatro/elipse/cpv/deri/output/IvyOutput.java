/*
 * An Output subclass whose receipt ignores all its arguments, so any action routed to it has no
 * effect. The constructor only passes the application and id to Output.
 */
package fr.rendatro.elipse.cpv.deri.output;

import fr.rendatro.elipse.cpv.deri.application.IODCore;
import fr.rendatro.elipse.cpv.deri.application.utils.Attribute;
import fr.rendatro.elipse.cpv.deri.application.utils.DeriAction;

import java.util.HashMap;

/**
 * Sortie Ivy.
 *
 */
public class IvyOutput extends Output {

	public IvyOutput(IODCore app, String id) {
		super(app, id);
	}

	@Override
	public void receipt(String idLayer, DeriAction action, String idResource, HashMap<Attribute, Object> atts) {
		// TODO : faire la sortie Ivy
	}

}
