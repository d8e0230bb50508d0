/*
 * Builds the application model inside an IODCore as a SAX parser walks a description document.
 * Each recognised start tag registers POIs, area groups, layers, outputs, text and sound
 * resources, or triggers into the core's maps, and notifies the core's output listeners about the
 * background and shapes. Two pieces of state span events: agb holds the area group still open, so
 * POIs met before its end tag join it, and infoElement lets character data build the description
 * until the infos end tag stores it. Triggers find their origin and destination by id in maps
 * filled by earlier elements, so those elements must come first in the document.
 */
package fr.rendatro.elipse.cpv.deri.application.interpretor;

import fr.rendatro.elipse.cpv.deri.application.IODCore;
import fr.rendatro.elipse.cpv.deri.application.block.AreaGroupBlock;
import fr.rendatro.elipse.cpv.deri.application.block.Block;
import fr.rendatro.elipse.cpv.deri.application.block.Layer;
import fr.rendatro.elipse.cpv.deri.application.block.LayerManager;
import fr.rendatro.elipse.cpv.deri.application.block.POIBlock;
import fr.rendatro.elipse.cpv.deri.application.block.Trigger;
import fr.rendatro.elipse.cpv.deri.application.utils.Attribute;
import fr.rendatro.elipse.cpv.deri.application.utils.DeriAction;
import fr.rendatro.elipse.cpv.deri.application.utils.DeriEvent;
import fr.rendatro.elipse.cpv.deri.application.utils.Gesture;
import fr.rendatro.elipse.cpv.deri.application.utils.ImageType;
import fr.rendatro.elipse.cpv.deri.application.utils.Platform;
import fr.rendatro.elipse.cpv.deri.application.utils.Resource;
import fr.rendatro.elipse.cpv.deri.output.OutputListener;
import fr.rendatro.elipse.cpv.deri.output.SoundPlayerOutput;
import fr.rendatro.elipse.cpv.deri.output.TTSOutput;
import fr.rendatro.elipse.tangiblebox.utils.EllipsePOI;
import fr.rendatro.elipse.tangiblebox.utils.POI;
import fr.rendatro.elipse.tangiblebox.utils.RectanglePOI;
import fr.rendatro.elipse.tangiblebox.utils.ShapeOfPOI;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * This class aim to interpret a tbox file
 */
public class XMLParser implements ContentHandler {

	/**
	 * Core whose public maps and fields every handled element writes into.
	 */
	IODCore app;
	/**
	 * Group opened by the latest areagroup start tag; null outside any group.
	 */
	AreaGroupBlock agb;
	/**
	 * True between the infos start and end tags; only then is character data kept.
	 */
	boolean infoElement;
	
	/**
	 * The description of the app
	 */
	StringBuilder description;


	/**
	 * Sound player and TTS outputs are registered under fixed ids before parsing, so PLAY_SOUND
	 * and PLAY_TEXT triggers always find a destination.
	 */
	public XMLParser(IODCore tba) {
		app = tba;
		agb = null;
		infoElement = false;
		description = new StringBuilder();

		// creation of the default output
		app.listOfOutput.put(IODCore.ID_SOUND_PLAYER, new SoundPlayerOutput(app, IODCore.ID_SOUND_PLAYER));
		app.listOfOutput.put(IODCore.ID_TTS, new TTSOutput(app, IODCore.ID_TTS));
	}

	@Override
	public void setDocumentLocator(Locator l) {
	}

	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startPrefixMapping(String prefix, String uri) throws SAXException {

	}

	@Override
	public void endPrefixMapping(String prefix) throws SAXException {
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException {

		// Lowercasing makes tag matching case-insensitive; names not listed below fall through the
		// switch with no effect.
		String element = localName.toLowerCase();
		
		switch(element) {
			case "infos":
				infoElement = true;
				
				// A missing platform leaves the core's platform untouched, while a value that is
				// not a Platform constant makes valueOf throw IllegalArgumentException.
				app.id = atts.getValue("id");
				app.setTitle(atts.getValue("title"));
				String pf = atts.getValue("platform"); if (pf != null) app.setPlatform(Platform.valueOf(pf));
				break;
			case "gameboard":
				HashMap<Attribute, Object> attributes = new HashMap<Attribute, Object>();
				
				// Width and height are optional; only those present are stored on the core and
				// passed to listeners in the attributes map.
				String w = atts.getValue("width");
				if(w != null){
					app.imageWidth = Integer.parseInt(w);
					attributes.put(Attribute.WIDTH, app.imageWidth);
				}
				String h = atts.getValue("height");
				if(h != null){
					app.imageHeight = Integer.parseInt(h);
					attributes.put(Attribute.HEIGHT, app.imageHeight);
				}
				// The extension picks the image type: only ".svg" also loads the map, and any
				// other name is treated as PNG.
				String src = atts.getValue("src");
				if(src.endsWith(".svg")){
					app.setBackgroundImage(src, app.APP_DIRECTORY+"/"+src, ImageType.SVG);
					app.loadMap(app.backgroundImage.getResource());
				}
				else {
					app.setBackgroundImage(src, app.APP_DIRECTORY+"/"+src, ImageType.PNG);
				}
				// Each listener gets the full path, built from the application directory and the
				// background resource name.
				for (OutputListener outputListener : app.outputListeners) 
					outputListener.displayImage(app.APP_DIRECTORY+"/"+app.backgroundImage.getResource(),app.imageType,app.id, attributes);
				break;
			case "trigger":
				// A trigger with no destination and no overriding action keeps a null destination.
				Block originBlock, destinationBlock = null;
				
				String origin = atts.getValue("origin");
				String destination = atts.getValue("destination");
				String evt = atts.getValue("event");
				String gest = atts.getValue("gesture");
				String act = atts.getValue("action");
				String layer = atts.getValue("layer");
				String idRessource = atts.getValue("res");
				
				// Origin lookup order is POI, then group, then output; the first map holding the
				// id wins.
				if (app.listOfPOI.containsKey(origin)) originBlock = app.listOfPOI.get(origin);
				else {
					if (app.listOfGroup.containsKey(origin)) originBlock = app.listOfGroup.get(origin);
					else originBlock = app.listOfOutput.get(origin);
				}
				
				// The literal string "null" counts as no destination.
				if (destination != null && !destination.equals("null")) destinationBlock = app.listOfOutput.get(destination);
				
				DeriEvent event = DeriEvent.NONE;
				if (evt != null) event = DeriEvent.valueOf(evt);
				Gesture gesture = null;
				if (gest != null) gesture = Gesture.valueOf(gest);
				
				// layer ids are normalised to a two-digit index
				if (layer != null && layer.startsWith("layer_")) {
					// For example "layer_3" becomes "layer_03" and "layer_12" is unchanged,
					// matching the ids stored by the layer element; a non-numeric suffix makes
					// parseInt throw.
					int index=Integer.parseInt(layer.substring(6));
					layer="layer_"+String.format("%02d", index);
				}
				
				// RECEIPT is the default action when the attribute is absent.
				DeriAction action = DeriAction.RECEIPT;
				if (act != null){
					action = DeriAction.valueOf(act);
				}
				
				// These actions replace any destination attribute with a fixed target; NEXT and
				// PREVIOUS need the layers element parsed earlier.
				switch (action) {
					case APP_MENU:
					case LAYER_MENU:
						destinationBlock = app.menuManager;
						break;
					case PREVIOUS:
					case NEXT:
						destinationBlock = app.layerManager;
						break;
					case PLAY_SOUND:
						destinationBlock = app.listOfOutput.get(IODCore.ID_SOUND_PLAYER);
						break;
					case PLAY_TEXT:
						destinationBlock = app.listOfOutput.get(IODCore.ID_TTS);
						break;
					default:
						break;
				}
			
				Trigger link;
				// Only a POI origin records its id inside the trigger; group and output origins
				// use the shorter constructor.
				if (app.listOfPOI.containsKey(origin)) link = new Trigger(layer, origin, event, gesture, destinationBlock, action, idRessource);
				else link = new Trigger(layer, event, gesture, destinationBlock, action, idRessource);
				
				// A group origin also hands the same trigger to each of its areas below.
				originBlock.addLink(link);
				
				// Update the link in all POI 
				if (originBlock instanceof AreaGroupBlock)
					for (Block block : ((AreaGroupBlock)originBlock).listOfArea) block.addLink(link);
				
				break;
			case "poi":
				String id = atts.getValue("id");
				String name = atts.getValue("name");
				// Every geometry attribute is required: a missing one makes valueOf or parseDouble
				// throw NullPointerException.
				ShapeOfPOI shape = ShapeOfPOI.valueOf(atts.getValue("shape"));
				double x = Double.parseDouble(atts.getValue("x"));
				double y = Double.parseDouble(atts.getValue("y"));
				double width= Double.parseDouble(atts.getValue("width"));
				double height= Double.parseDouble(atts.getValue("height"));
				
				// Shapes other than RECTANGLE and ELLIPSE register nothing.
				if (shape == ShapeOfPOI.RECTANGLE) {
					POI poi = new RectanglePOI(id,name, x, y,width,height);
					// A repeated id replaces the earlier POIBlock in the map.
					app.listOfPOI.put(id, new POIBlock(poi, app));
					for (OutputListener outputListener : app.outputListeners) {
						outputListener.displayRectangle(id, x, y, width, height, false, false);
						outputListener.addPoi(ShapeOfPOI.RECTANGLE,poi);
					}
				}
				else if (shape == ShapeOfPOI.ELLIPSE) {
					POI poi = new EllipsePOI(id,name, x, y,width,height);
					app.listOfPOI.put(id, new POIBlock(poi, app));
					for (OutputListener outputListener : app.outputListeners) {
						outputListener.displayEllipse(id, x, y, width, height,false, false);
						outputListener.addPoi(ShapeOfPOI.ELLIPSE,poi);
					}
				}
				// A POI inside an areagroup is also one of its areas.
				if (agb != null && app.listOfPOI.containsKey(id)) agb.addAreaBlock(app.listOfPOI.get(id));
			
			break;
			case "areagroup":
				// A new areagroup replaces any open one; its end tag clears agb, so a nested group
				// ends grouping for the outer one too.
				agb = new AreaGroupBlock(atts.getValue("id"));
				app.listOfGroup.put(agb.getId(), agb);
				break;
			case "layers":
				// creation of the layer manager, also registered as an output
				String layersId = atts.getValue("id");
				// The manager must exist before any layer element, which calls addLayer on it.
				app.layerManager = new LayerManager(app, layersId);
				// Registering it as an output lets triggers name it as a destination.
				app.listOfOutput.put(layersId, app.layerManager);
				break;
			case "layer":
				String lid = atts.getValue("id");
				// Same two-digit normalisation as in the trigger case, so both refer to identical
				// ids.
				if (lid.startsWith("layer_")) {
					int index=Integer.parseInt(lid.substring(6));
					lid="layer_"+String.format("%02d", index);
					}
				String label = atts.getValue("label");
				// parseBoolean gives false for a missing attribute or any value other than "true"
				// ignoring case.
				Boolean att_enabled = Boolean.parseBoolean(atts.getValue("enabled"));
				boolean enabled = false;
				if (att_enabled != null) enabled = att_enabled;
				
				Layer newLayer = new Layer(lid, label, enabled);
				app.listOfLayers.put(lid, newLayer);
				
				// Each layer is also an output, so triggers can target it by id.
				app.listOfOutput.put(lid, newLayer);
				// The "action" layer is stored but never handed to the layer manager.
				if(!lid.equals("action"))
					app.layerManager.addLayer(lid, enabled);
				
				break;
			case "text":
				String textId = atts.getValue("id");
				String text = atts.getValue("string");
				// Entities in the text are decoded once, at load time.
				app.listOfResources.put(textId, new Resource(IODCore.entities2string(text)));
				break;
			case "soundfile":
				String soundId = atts.getValue("id");
				String soundFilename = atts.getValue("filename");
				// Sound files are resolved under the res subdirectory of the application
				// directory.
				app.listOfResources.put(soundId, new Resource(soundFilename, app.APP_DIRECTORY+"/res/"+soundFilename));
				break;
		}
		
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		
		// To get the description of the app
		if (infoElement) {
			// SAX may split text into several chunks, so each one is appended; text of child
			// elements inside infos is collected as well.
			String desc =new String(ch, start, length);
			description.append(desc);
		}
		
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		String element = localName.toLowerCase();
		
		switch(element) {
			case "areagroup":
				// in all case the areagroup is close
				agb = null;
				break;
			case "infos":
				// Set the description of the app
				app.setDescription(IODCore.entities2string(description.toString().trim()));
				infoElement = false;
				break;
		}
	}

	@Override
	public void ignorableWhitespace(char[] arg0, int arg1, int arg2)
			throws SAXException {

	}

	@Override
	public void processingInstruction(String arg0, String arg1)
			throws SAXException {

	}

	@Override
	public void skippedEntity(String arg0) throws SAXException {
	}
	
}
