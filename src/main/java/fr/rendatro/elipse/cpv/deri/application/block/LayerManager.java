/*
 * Cycles through layers in a fixed order, keeping layer ids in orderList and the current position
 * in currentId. next and previous disable the current layer in the app's layer map, move the index
 * with wrap-around, enable the new one, then tell each output listener about both changes and
 * announce the new name. NEXT and PREVIOUS messages drive the cycle.
 */
package fr.rendatro.elipse.cpv.deri.application.block;

import fr.rendatro.elipse.cpv.deri.application.IODCore;
import fr.rendatro.elipse.cpv.deri.application.utils.Attribute;
import fr.rendatro.elipse.cpv.deri.application.utils.DeriAction;
import fr.rendatro.elipse.cpv.deri.output.OutputListener;

import java.util.ArrayList;
import java.util.HashMap;

public class LayerManager extends Block {

	IODCore app;
	public ArrayList<String> orderList;
	/**
	 * Index into orderList, not a layer id; it starts at 0 even before any layer is added.
	 */
	int currentId;

	public LayerManager(IODCore app, String id) {
		super(id);
		this.app = app;
		orderList = new ArrayList<String>();
		currentId = 0;
	}

	public void addLayer(String id, boolean active) {
		// The index is taken before adding, so it points at the id appended next; a later active
		// layer overrides an earlier one.
		if (active == true)
			this.currentId = orderList.size();
		orderList.add(id);
	}

	public void setCurrentId(String id) {
		this.currentId = orderList.indexOf(id);
	}

	public void next() {
		app.listOfLayers.get(orderList.get(currentId)).setEnabled(false);

		for (OutputListener outputListener : app.outputListeners)
			outputListener.updateLayer(app.listOfLayers.get(orderList.get(currentId)).getId(), false);

		// Wraps forward: with three layers, index 2 becomes (2+1)%3 = 0.
		currentId = (currentId + 1) % orderList.size();

		app.listOfLayers.get(orderList.get(currentId)).setEnabled(true);

		for (OutputListener outputListener : app.outputListeners) {
			outputListener.updateLayer(app.listOfLayers.get(orderList.get(currentId)).getId(), true);
			outputListener.playText(app.listOfLayers.get(orderList.get(currentId)).getName() + " activé");
		}
	}

	public void previous() {
		app.listOfLayers.get(orderList.get(currentId)).setEnabled(false);

		for (OutputListener outputListener : app.outputListeners)
			outputListener.updateLayer(app.listOfLayers.get(orderList.get(currentId)).getId(), false);

		currentId--;
		// Wraps backward: from index 0 it goes to size-1, which is 2 with three layers.
		if (currentId < 0)
			currentId = orderList.size() - 1;

		app.listOfLayers.get(orderList.get(currentId)).setEnabled(true);

		for (OutputListener outputListener : app.outputListeners) {
			outputListener.updateLayer(app.listOfLayers.get(orderList.get(currentId)).getId(), true);
			outputListener.playText(app.listOfLayers.get(orderList.get(currentId)).getName() + " activé");
		}
	}

	@Override
	public void receipt(String idLayer, DeriAction action, String idResource, HashMap<Attribute, Object> atts) {
		switch (action) {
		case PREVIOUS:
			previous();
			break;
		case NEXT:
			next();
			break;
		case APP_MENU:break;
		case LAYER_MENU:break;
		default:
			break;
		}
	}

}
