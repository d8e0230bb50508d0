package fr.rendatro.elipse.cpv.deri.output;

import fr.rendatro.elipse.cpv.deri.application.block.Layer;
import fr.rendatro.elipse.cpv.deri.application.utils.Attribute;
import fr.rendatro.elipse.cpv.deri.application.utils.ImageType;
import fr.rendatro.elipse.cpv.deri.application.utils.Resource;
import fr.rendatro.elipse.tangiblebox.utils.POI;
import fr.rendatro.elipse.tangiblebox.utils.ShapeOfPOI;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Listener associé à une sortie graphique.
 *
 */
public interface OutputListener {

	/**
	 * Ajoute un point d'intérêt.
	 * @param shape
	 * @param poi
	 */
	public void addPoi(ShapeOfPOI shape, POI poi);

	/**
	 * Affiche une description.
	 * @param description
	 */
	public void displayDescription(String description);

	/**
	 * Affiche une ellipse.
	 * @param id
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param filled
	 * @param visible
	 */
	public void displayEllipse(String id, double x, double y, double width, double height, boolean filled, boolean visible);

	/**
	 * Affiche un événement quelconque (pour voir l'action associée à un élément).
	 */
	public void displayEvent();

	/**
	 * Affiche l'image associée à une ressource.
	 * @param id
	 * @param type
	 * @param filename
	 * @param settings
	 */
	public void displayImage(String id, ImageType type, String filename, HashMap<Attribute, Object> settings);

	/**
	 * Affiche le menu des calques.
	 * @param listOfLayers
	 */
	public void displayLayerMenu(ArrayList<Layer> listOfLayers);

	/**
	 * Affiche le menu.
	 */
	public void displayMenu();

	/**
	 * Affiche une forme quelconque.
	 * @param id
	 * @param xs
	 * @param ys
	 * @param filled
	 */
	public void displayPolygon(String id, double[] xs, double[] ys, boolean filled);

	/**
	 * Affiche un rectangle.
	 * @param id
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param filled
	 * @param visible
	 */
	public void displayRectangle(String id, double x, double y, double width, double height, boolean filled, boolean visible);

	/**
	 * Signale la fermeture d'un IOD.
	 */
	public void iodClosed();

	/**
	 * Joue les ressources.
	 * @param resources
	 */
	public void play(ArrayList<Resource> resources);

	/**
	 * Joue un son.
	 * @param soundFile
	 */
	public void playSound(String soundFile);

	/**
	 * Joue un texte.
	 * @param text
	 */
	public void playText(String text);

	/**
	 * Affiche la description.
	 * @param description
	 */
	public void setDescription(String description);

	/**
	 * Affiche le titre.
	 * @param title
	 */
	public void setTitle(String title);

	/**
	 * Affiche le fichier XML.
	 * @param path
	 */
	public void setXMLFile(String path);

	/**
	 * Lance une exception.
	 * @param text
	 */
	public void throwException(String text);

	/**
	 * Met a jour le calque.
	 * @param id
	 * @param enabled
	 */
	public void updateLayer(String id, boolean enabled);

}
