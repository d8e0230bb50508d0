/*
 * Fans out each received message to a list of POIBlock children, so one trigger aimed at the group
 * reaches every member in insertion order.
 */
package fr.rendatro.elipse.cpv.deri.application.block;

import fr.rendatro.elipse.cpv.deri.application.utils.Attribute;
import fr.rendatro.elipse.cpv.deri.application.utils.DeriAction;

import java.util.ArrayList;
import java.util.HashMap;

public class AreaGroupBlock extends Block {

	public ArrayList<POIBlock> listOfArea;

	public AreaGroupBlock(String id) {
		super(id);
		listOfArea = new ArrayList<POIBlock>();
	}

	public void addAreaBlock(POIBlock ab) {
		listOfArea.add(ab);
	}

	@Override
	public void receipt(String idLayer, DeriAction action, String idResource, HashMap<Attribute, Object> atts) {
		// The same arguments and map instance go to each child.
		for (POIBlock ab : listOfArea)
			ab.receipt(idLayer, action, idResource, atts);
	}
}
