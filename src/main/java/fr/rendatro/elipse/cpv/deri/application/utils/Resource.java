package fr.rendatro.elipse.cpv.deri.application.utils;

/**
 * Structure d'une ressource.
 * Une ressource peut-être un texte ou le nom d'un fichier.
 *
 */
public class Resource {
	/**
	 * Null after init, then TEXT or FILENAME once a value is set.
	 */
	Attribute type;
	String resource;
	String path;
	
	/**
	 * Constructeur de la classe {@link Resource} par défaut.
	 */
	public Resource() {
		init();
	}
	
	/**
	 * Initialise la ressource à vide.
	 */
	public void init() {
		// Clears the type and value but leaves path as it was.
		type = null;
		resource = "";
	}
	
	/**
	 * Constructeur de la classe {@link Resource} avec une ressource correspondant à un texte.
	 */
	public Resource(String res) {
		// The text constructor leaves path null.
		type = Attribute.TEXT;
		resource = res;
	}
	
	/**
	 * Constructeur de la classe {@link Resource} avec une ressource correspondant au nom d'un fichier.
	 */
	public Resource(String res, String path) {
		type = Attribute.FILENAME;
		resource = res;
		this.path = path;
	}
	
	/**
	 * Met une ressource correspondant à un texte dans la ressource.
	 */
	public void setText(String res) {
		type = Attribute.TEXT;
		resource = res;
	}
	
	/**
	 * Met une ressource correspondant au nom d'un fichier dans la ressource.
	 */
	public void setFilename(String res, String path) {
		// Replaces both the value and the folder; a null path is stored as given.
		type = Attribute.FILENAME;
		resource = res;
		this.path = path;
	}
	
	/**
	 * Renvoie le type de la ressource.
	 * @return le type de la ressource
	 */
	public Attribute getType() {
		return type;
	}
	
	/**
	 * Renvoie la valeur de la ressource.
	 * @return la valeur de la ressource
	 */
	public String getResource() {
		return resource;
	}
	
	/**
	 * Renvoie le dossier du fichier.
	 * @return le dossier de la ressource
	 */
	public String getPath() {
		return path;
	}
	
	@Override
	public String toString() {
		return resource;
	}
}
