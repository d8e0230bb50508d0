package fr.rendatro.elipse.cpv.deri.application;

import fr.rendatro.elipse.cpv.deri.application.block.AreaGroupBlock;
import fr.rendatro.elipse.cpv.deri.application.block.Block;
import fr.rendatro.elipse.cpv.deri.application.block.EventManager;
import fr.rendatro.elipse.cpv.deri.application.block.Layer;
import fr.rendatro.elipse.cpv.deri.application.block.LayerManager;
import fr.rendatro.elipse.cpv.deri.application.block.MenuBlock;
import fr.rendatro.elipse.cpv.deri.application.block.MenuManager;
import fr.rendatro.elipse.cpv.deri.application.block.POIBlock;
import fr.rendatro.elipse.cpv.deri.application.block.PieceBlock;
import fr.rendatro.elipse.cpv.deri.application.block.Trigger;
import fr.rendatro.elipse.cpv.deri.application.interpretor.SVGParser;
import fr.rendatro.elipse.cpv.deri.application.interpretor.XMLParser;
import fr.rendatro.elipse.cpv.deri.application.utils.Attribute;
import fr.rendatro.elipse.cpv.deri.application.utils.DeriAction;
import fr.rendatro.elipse.cpv.deri.application.utils.DeriEvent;
import fr.rendatro.elipse.cpv.deri.application.utils.Gesture;
import fr.rendatro.elipse.cpv.deri.application.utils.ImageType;
import fr.rendatro.elipse.cpv.deri.application.utils.Platform;
import fr.rendatro.elipse.cpv.deri.application.utils.Resource;
import fr.rendatro.elipse.cpv.deri.output.OutputListener;
import fr.rendatro.elipse.tangiblebox.utils.POI;
import fr.rendatro.elipse.tangiblebox.utils.RectanglePOI;
import fr.rendatro.elipse.tangiblebox.utils.RectangularPOI;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Gestion du modèle de l'application<br />
 * Informations sur l'application, les blocks, les résources
 *
 */
public class IODCore
        implements Observer
{

    /**
     * Extension du fichier de l'application
     */
    public static final String EXTENSION = ".deri";

    private static final String FILENAME_CONFIG = "behavior.xml";

    /**
     * Identifiant du block de lecteur audio
     */
    public static final String ID_SOUND_PLAYER = "sound_player";

    /**
     * Identifiant du block TTS
     */
    public static final String ID_TTS = "tts";

    /**
     * L'emplacement de l'application sur la machine
     */
    public String APP_DIRECTORY = null;
    public String projectName = "";

    /**
     * Gestion des encodages
     * Tentatives de décodage dans l'ordre (UTF-8 puis Cp437 puis UTF-16)
     */
    private Charset[] charsetList = new Charset[] { StandardCharsets.UTF_8, Charset.forName("Cp437"),
            StandardCharsets.UTF_16 };

    /**
     * Identifiant de l'application
     */
    public String id;

    /**
     * La plate-forme cible de l'application
     */
    public Platform currentPlatform;

    /**
     * Le titre de l'application
     */
    private String title;

    /**
     * L'image de fond de l'application
     */
    public Resource backgroundImage;

    /**
     * Le type de l'image de fond
     */
    public ImageType imageType;
    
    /**
     * La taille de l'image de fond
     */
    public int imageWidth;
    public int imageHeight;

    /**
     * La description de l'application
     */
    private String description;

    /**
     * Liste des POIs
     */
    public HashMap<String, POIBlock> listOfPOI;

    /**
     * Liste des groupes de POIs
     */
    public HashMap<String, AreaGroupBlock> listOfGroup;

    /**
     * Liste des pièces
     */
    public HashMap<String, PieceBlock> listOfPiece;

    /**
     * Liste des sorties de l'application
     */
    public HashMap<String, Block> listOfOutput;

    /**
     * Liste des ressources (sons, textes, images)
     */
    public HashMap<String, Resource> listOfResources;
    private static int nbRes = 0;

    /**
     * Liste des écouteurs des sorties
     */
    public ArrayList<OutputListener> outputListeners;

    /**
     * Liste des calques de l'IOD
     */
    public HashMap<String, Layer> listOfLayers;

    /**
     * La couche courante
     */
    public LayerManager layerManager;

    public MenuManager menuManager;

    /**
     * Gestion des interactions
     */
    public EventManager eventManager;

    /**
     * Contructeur de l'application : définie les différents attributs
     */
    public IODCore()
    {
        nbRes = 0;
        this.id = String.valueOf(new GregorianCalendar().getTimeInMillis());
        this.backgroundImage = new Resource() ;
        this.imageType = null;
        this.imageWidth = -1;
        this.imageHeight = -1;
        this.description = "";
        this.listOfPOI = new HashMap<String, POIBlock>();
        this.listOfGroup = new HashMap<String, AreaGroupBlock>();
        this.listOfPiece = new HashMap<String, PieceBlock>();
        this.listOfOutput = new HashMap<String, Block>();
        this.listOfResources = new HashMap<String, Resource>();
        this.outputListeners = new ArrayList<OutputListener>();
        this.listOfLayers = new HashMap<String, Layer>();
        this.layerManager = null;
        this.menuManager = new MenuManager(this, "MenuManager");
        this.eventManager = new EventManager();
        this.listOfOutput.put("menu_param", new MenuBlock(this, "menu_param"));
    }

    /**
     * Remise à zéro des blocks et ressources, puis notification des écouteurs
     */
    public void reset()
    {
        Layer.resetNb();
        nbRes = 0;
        this.id = String.valueOf(new GregorianCalendar().getTimeInMillis());
        this.backgroundImage = new Resource() ;
        this.imageType = null;
        this.imageWidth = -1;
        this.imageHeight = -1;
        this.description = "";
        this.listOfPOI.clear();
        this.listOfGroup.clear();
        this.listOfPiece.clear();
        this.listOfOutput.clear();
        this.listOfResources.clear();
        this.listOfLayers.clear();
        this.layerManager = null;
        this.menuManager = new MenuManager(this, "MenuManager");
        this.eventManager = new EventManager();
        this.listOfOutput.put("menu_param", new MenuBlock(this, "menu_param"));

        for (OutputListener outputListener : outputListeners)
        {
            outputListener.iodClosed();
        }
    }

    /**
     * Definie le titre de l'application
     * 
     * @param title
     *            Le titre de l'IOD
     */
    public void setTitle(String title)
    {
        this.title = title;

    }

    /**
     * Definie la description de l'application
     * 
     * @param description
     *            La description de l'IOD
     */
    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * Definie la plate-forme de l'application
     * 
     * @param pf
     *            La plate-forme de l'IOD
     */
    public void setPlatform(Platform pf)
    {
        this.currentPlatform = pf;
    }

    /**
     * Definie l'image de fond de l'application et son type
     * 
     */
    public void setBackgroundImage(String res, String path, ImageType type)
    {
    	this.backgroundImage.setFilename(res, path);
        this.imageType = type;
    }

    /**
     * Retourne l'image de fond de l'application
     */
    public Resource getBackgroundImage()
    {
    	return backgroundImage;
    }
    
    /**
     * Retourne la largeur de l'image de fond de l'application
     */
    public double getImageWidth()
    {
    	return imageWidth;	
    }

    /**
     * Retourne la hauteur de l'image de fond de l'application
     */
    public double getImageHeight()
    {
    	return imageHeight;	
    }
    
    /**
     * Retourne le titre de l'IOD
     * 
     * @return Le titre de l'IOD
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * Retourne la description de l'IOD
     * 
     * @return La description de l'IOD
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Ajoute un écouteur de sortie à la liste
     * 
     * @param outputListener
     *            Un écouteur de sortie
     */
    public void addOutputListener(OutputListener outputListener)
    {
        this.outputListeners.add(outputListener);
    }

    /**
     * Charge l'application à partir du répertoire
     * 
     * @param appDir
     *            Le chemin de l'application
     */
    public void loadApp(String appDir)
    {
        this.APP_DIRECTORY = appDir;
        loadApp();
    }

    /**
     * Charge l'application au chemin de l'application<br>
     * SAXParser pour lire le fichier XML
     */
    public void loadApp()
    {
        reset();
        for (OutputListener outputListener : this.outputListeners)
        {
            outputListener.setXMLFile(
                    this.APP_DIRECTORY + "/" + FILENAME_CONFIG);
        }
        try
        {
            XMLReader saxReader = XMLReaderFactory.createXMLReader();

            saxReader.setContentHandler(new XMLParser(this));
            try (InputStreamReader isr = new InputStreamReader(new FileInputStream(
                    this.APP_DIRECTORY + "/" + FILENAME_CONFIG), StandardCharsets.UTF_8))
            {
                InputSource source = new InputSource();
                source.setCharacterStream(isr);

                //Lecture du fichier XML
                saxReader.parse(source);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        catch (SAXException e)
        {
            e.printStackTrace();
        }

        //gestion des evenements
        gestionEvent();
        
        int maxNum = 0;
        for (String s : listOfResources.keySet()) {
        	int currentNum = Integer.parseInt(s.substring(4));
			if (maxNum < currentNum) {
        		maxNum = currentNum;
        	}
        }
        nbRes = maxNum;
    }
    
    public void loadMap(String fileName) {
    	try
        {
            XMLReader saxReader = XMLReaderFactory.createXMLReader();

            saxReader.setContentHandler(new SVGParser(this));
            try
            {
                //Lecture du fichier XML
                saxReader.parse(this.APP_DIRECTORY + "/" + fileName);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        catch (SAXException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Construction du graphe des evenements.
     * 
     * Tous les blocs (POI, Groupe) sont créés, on ajoute l'ensemble aux peripheriques.
     * La connection est réalisée dans le EventManager
     */
    public void gestionEvent()
    {

        for (Block areaBlock : this.listOfPOI.values())
        {
            this.eventManager.addLink(
                    new Trigger(null, null, null, areaBlock, DeriAction.RECEIPT, null));
        }

        for (AreaGroupBlock areaGroupBlock : this.listOfGroup.values())
        {
            for (Block areaBlock : areaGroupBlock.listOfArea)
            {
                // An area that is also a POI above already has its link.
                if (!this.listOfPOI.containsValue(areaBlock))
                    this.eventManager.addLink(
                            new Trigger(null, null, null, areaBlock, DeriAction.RECEIPT, null));
            }
        }

    }

    /**
     * Ajout d'un calque
     */
    public void addLayer()
    {
        Layer l = new Layer();
        listOfLayers.put(l.getId(), l);
        listOfOutput.put(l.getId(), l);
        layerManager.addLayer(l.getId(), l.isEnabled());
    }

    /**
     * Ajout d'un calque avec l'attribut enabled
     * 
     * @param enabled
     *            La sélection en cours d'un calque
     */
    public void addLayer(boolean enabled)
    {
        Layer l = new Layer(enabled);
        listOfLayers.put(l.getId(), l);
        listOfOutput.put(l.getId(), l);
        layerManager.addLayer(l.getId(), l.isEnabled());
    }

    /**
     * Ajout d'un calque avec tous les attributs
     * 
     * @param id
     *            L'identifiant du calque
     * @param label
     *            L'intitulé du calque
     * @param enabled
     *            La sélection en cours du calque
     */
    public void addLayer(String id, String label, boolean enabled)
    {
        Layer l = new Layer(id, label, enabled);
        listOfLayers.put(id, l);
        listOfOutput.put(id, l);
        layerManager.addLayer(id, enabled);
    }

    /**
     * Ajout d'un calque par défaut
     */
    public void addDefaultLayer()
    {
        addLayer("action", "Actions", true);
        addLayer(true);
    }

    /**
     * Retourne le nombre de calques
     * 
     * @return Le nombre de calques de l'IOD
     */
    public int getNbLayers()
    {
        return listOfLayers.size();
    }

    /**
     * Retourne la liste triée des calques
     * 
     * @return Les calques de l'IOD
     */
    public ArrayList<Layer> getLayers()
    {
        Collection<Layer> col = listOfLayers.values();
        Enumeration<Layer> en = Collections.enumeration(col);
        ArrayList<Layer> ar = Collections.list(en);
        Collections.sort(ar);
        return ar;
    }

    /**
     * Retourne la liste triée des calques, sans le calque "action"
     * 
     * @return Les calques de l'IOD hors calque "action"
     */
    @SuppressWarnings("unchecked")
    public ArrayList<Layer> getLayersWithoutAction()
    {
        HashMap<String, Layer> listOfLayersWithoutAction = (HashMap<String, Layer>) listOfLayers.clone();
        listOfLayersWithoutAction.remove("action");

        Collection<Layer> col = listOfLayersWithoutAction.values();
        Enumeration<Layer> en = Collections.enumeration(col);
        ArrayList<Layer> ar = Collections.list(en);
        Collections.sort(ar);
        return ar;
    }

    /**
     * Retourne un calque
     * 
     * @param id
     *            L'identifiant du calque
     * @return Un calque
     */
    public Layer getLayer(String id)
    {
        return listOfLayers.get(id);
    }

    /**
     * Retourne un calque
     * 
     * @param name
     *            L'intitulé du calque
     * @return Un calque
     */
    public Layer getLayerByName(String name)
    {
        for (Layer l : listOfLayers.values())
        {
            if (l.getName().equals(name))
            {
                return l;
            }
        }
        return null;
    }

    /**
     * Modifie le nom d'un calque
     * 
     * @param id
     *            L'identifiant du calque
     * @param name
     *            Le nom du calque
     */
    public void setLayerName(String id, String name)
    {
        Layer l = listOfLayers.get(id);
        l.setName(name);
    }

    /**
     * Supprime un calque
     * 
     * @param idLayer
     *            L'identifiant du calque à supprimer
     */
    public void removeLayer(String idLayer)
    {
        listOfLayers.remove(idLayer);
        //suppression des actions selon les calques
        for (POIBlock pb : this.listOfPOI.values())
        {
            ArrayList<Trigger> suppr = new ArrayList<Trigger>();
            for (Trigger e : pb.listOfTriggers)
            {
                if (e.getIdLayer().equals(idLayer))
                {
                    suppr.add(e);
                }
            }
            pb.listOfTriggers.removeAll(suppr);
        }
    }

    /**
     * Ajout d'un POI
     * 
     * @param poi
     *            Un POI
     */
    public void addPOI(POI poi)
    {
        listOfPOI.put(poi.getID(), new POIBlock(poi, this));
    }

    /**
     * Ne fait rien
     * 
     * @param poi
     *            Un POI
     */
    public void setPOICoords(POI poi)
    {
            
    }

    /**
     * Sélection d'un POI
     * 
     * @param poi
     *            Le POI sélectionné
     */
    public void setSelectedPOI(POI poi)
    {
        for (POIBlock block : this.listOfPOI.values())
        {
            block.setSelected(false);
        }

        this.listOfPOI.get(poi.getID()).setSelected(poi.isSelected());
    }

    /**
     * Retourne le nombre de POIs
     * 
     * @return Le nombre de POIs
     */
    public int getNbPOI()
    {
        return listOfPOI.size();
    }

    /**
     * Retourne la liste des POIs
     * 
     * @return La liste des POIs
     */
    public ArrayList<POI> getPOIs()
    {
        ArrayList<POI> pois = new ArrayList<POI>();
        for (POIBlock pb : this.listOfPOI.values())
        {
            pois.add(pb.poi);
        }

        Collections.sort(pois, new Comparator<POI>()
        {
            @Override
            public int compare(POI p1, POI p2) {
                return p1.getName().compareTo(p2.getName());
            }
        });
        return pois;
    }

    /**
     * Retourne le POI
     * 
     * @param id
     *            L'identifiant du POI
     */
    public POI getPOI(String id)
    {
        return listOfPOI.get(id).poi;
    }

    /**
     * Définie le nom du POI
     * 
     * @param id
     *            L'identifiant du POI
     * @param name
     *            Le nom du POI
     */
    public void setPOIName(String id, String name)
    {
        POIBlock pb = listOfPOI.get(id);
        pb.poi.setName(name);
    }

    /**
     * Supprime un POI
     * 
     * @param idPOI
     *            L'identifiant du POI à supprimer
     */
    public void removePOI(String idPOI)
    {
        listOfPOI.remove(idPOI);
    }

    /**
     * Retourne les déclencheurs du POI pour un calque donné
     * 
     * @param idPOI
     *            L'identifiant du POI
     * @param idLayer
     *            L'identifiant du calque
     */
    public ArrayList<Trigger> getTrigger(String idPOI, String idLayer)
    {
        ArrayList<Trigger> events = new ArrayList<Trigger>();
        POIBlock pb = listOfPOI.get(idPOI);
        for (Trigger e : pb.listOfTriggers)
        {
            if (e.getIdLayer().equals(idLayer))
            {
                events.add(e);
            }
        }
        Collections.sort(events);
        return events;
    }

    /**
     * Retourne les types des évenement du déclencheur du POI pour un calque donné
     * 
     * @param idPOI
     *            L'identifiant du POI
     * @param idLayer
     *            L'identifiant du calque
     */
    public ArrayList<DeriEvent> getEventType(String idPOI, String idLayer)
    {
        ArrayList<DeriEvent> events = new ArrayList<DeriEvent>();
        POIBlock pb = listOfPOI.get(idPOI);
        for (Trigger e : pb.listOfTriggers)
        {
            if (e.getIdLayer().equals(idLayer))
            {
                events.add(e.getEvent());
            }
        }
        Collections.sort(events);
        return events;
    }

    /**
     * Retourne le geste en fonction du déclencheur du POI pour un calque donné
     * 
     * @param idPOI
     *            L'identifiant du POI
     * @param idLayer
     *            L'identifiant du calque
     */
    public ArrayList<Gesture> getGesture(String idPOI, String idLayer)
    {
        ArrayList<Gesture> gesture = new ArrayList<Gesture>();
        POIBlock pb = listOfPOI.get(idPOI);
        for (Trigger e : pb.listOfTriggers)
        {
            if (e.getIdLayer().equals(idLayer) && e.getEvent() == DeriEvent.SWIPE)
            {
                gesture.add(e.getGesture());
            }
        }
        Collections.sort(gesture);
        return gesture;
    }

    /**
     * Suppression du déclencheur du POI en fonction de l'événement et le calque
     * 
     * @param idPOI
     *            L'identifiant du POI
     * @param idLayer
     *            L'identifiant du calque
     * @param event
     *            Le type d'évevement
     */
    public boolean removeEvent(String idPOI, String idLayer, DeriEvent event)
    {
        POIBlock pb = listOfPOI.get(idPOI);
        for (Trigger e : pb.listOfTriggers)
        {
            if (e.getIdLayer().equals(idLayer) && (e.getEvent() == event))
            {
                return pb.removeEvent(e);
            }
        }
        return false;
    }

    /**
     * Retourne l'action du déclencheur du POI en fonction de l'événement et le calque
     * 
     * @param idPOI
     *            L'identifiant du POI
     * @param idLayer
     *            L'identifiant du calque
     * @param event
     *            Le type d'évevement
     */
    public DeriAction getAction(String idPOI, String idLayer, DeriEvent event)
    {
        POIBlock pb = listOfPOI.get(idPOI);
        for (Trigger e : pb.listOfTriggers)
        {
            if (e.getIdLayer().equals(idLayer) && (e.getEvent() == event))
            {
                return e.getAction();
            }
        }
        return null;
    }

    /**
     * Ajout d'une action au déclencheur du POI
     * 
     * @param idPOI
     *            L'identifiant du POI
     * @param idLayer
     *            L'identifiant du calque
     * @param evt
     *            Un événement
     * @param action
     *            Une action
     * @param ressource
     *            Une ressource
     */
    public void addAction(String idPOI, String idLayer, DeriEvent evt, Gesture gesture, DeriAction action,
            Resource ressource)
    {
        POIBlock pb = listOfPOI.get(idPOI);
        String idRessource = null;
        if (ressource != null)
        {
            idRessource = generateIdRessource(idPOI, idLayer, evt, action);
            listOfResources.put(idRessource, ressource);
        }
        pb.addLink(new Trigger(idLayer, idPOI, evt, gesture, action, idRessource));
    }

    /**
     * Génère un identifiant pour la ressource
     * 
     * @param idPOI
     *            L'identifiant du POI
     * @param idLayer
     *            L'identifiant du calque
     * @param evt
     *            Un événement
     * @param action
     *            Une action
     * @return L'identifiant de la ressource
     */
    public String generateIdRessource(String idPOI, String idLayer, DeriEvent evt, DeriAction action)
    {
        return "res_" + (++nbRes);
    }

    /**
     * Retourne la ressource en fonction du déclencheur du POI et le calque
     * 
     * @param idPOI
     *            L'identifiant du POI
     * @param idLayer
     *            L'identifiant du calque
     * @param event
     *            Le type d'évevement
     */
    public Resource getResource(String idPOI, String idLayer, DeriEvent event)
    {
        POIBlock pb = listOfPOI.get(idPOI);
        for (Trigger e : pb.listOfTriggers)
        {
            if (e.getEvent() == event && idLayer.equals(e.getIdLayer()))
            {
                return listOfResources.get(e.getIdRessource());
            }
        }
        return null;
    }

    /**
     * Mise à jour des données, déclenchement des règles et création des pieces.
     * 
     * @param obs
     *            L'objet observé
     * @param obj
     *            Les attributs de l'événement
     */
    @SuppressWarnings("unchecked")
    @Override
    public void update(Observable obs, Object obj)
    {
        HashMap<Attribute, Object> eventFeatures = (HashMap<Attribute, Object>) obj;
        
        this.eventManager.clear();
        this.eventManager.copyAttributes(eventFeatures);

        String idLayer;
        String id;
        double x;
        double y;
        switch (this.eventManager.getEventType())
        {
            case TAP_LONG_TAP:
            case SWIPE:
            case TAP:
            case DOUBLE_TAP:
            case LONG_TAP:
                //envoi des attributs de l'evenement à eventManager
                this.eventManager.sendAttributs();
                break;
            case PIECE_MOVED:
                id = (String) eventFeatures.get(Attribute.ID);
                PieceBlock p;
                if (!this.listOfPiece.containsKey(id))
                {
                    p = new PieceBlock(id);
                    for (Block b : this.listOfPOI.values())
                    {
                        DeriEvent event = DeriEvent.PIECE_MOVED;
                        p.addLink(new Trigger(null, event, null, b, null, null));
                    }
                    this.listOfPiece.put(id, p);
                }
                else
                {
                    p = this.listOfPiece.get(id);
                }
                x = (Double) eventFeatures.get(Attribute.X);
                y = (Double) eventFeatures.get(Attribute.Y);
                p.setCoordinates(x, y);
                for (OutputListener listener : outputListeners)
                {
                    listener.displayEvent();
                }
                break;
            case CLOSE_IOD:
                reset();
                break;
            case OPEN_IOD:
                String fileZip = (String) eventFeatures.get(Attribute.FILENAME);
                this.APP_DIRECTORY = fileZip.substring(0, fileZip.length() - EXTENSION.length());
                File destDir;
                
                destDir = new File(this.APP_DIRECTORY);
                this.projectName = destDir.getName();
                      

                if (!destDir.exists())
                {
                    destDir.mkdirs();
                }

                byte[] buffer = new byte[1024];
                ZipInputStream zis=null;

                boolean decode = false;
                for (int charsetIndex=0; !decode && charsetIndex<charsetList.length; charsetIndex++)
                {
                    try 
                    {
                        zis = new ZipInputStream(new FileInputStream(fileZip), charsetList[charsetIndex]);
                        ZipEntry ze = zis.getNextEntry();

                        while (ze != null)
                        {
                            // le premier élément du chemin (dossier racine de l'archive) est ignoré
                            String[] pathname = ze.getName().split("/");
                            String filename="";
                            for (int dec=1; dec<pathname.length; dec++)
                            {
                                if (dec<pathname.length-1)
                                    filename = filename+pathname[dec]+"/";
                                else
                                    filename = filename+pathname[dec];
                            }

                            String fileName = filename;

                            File f = new File(destDir + File.separator + fileName);
                            if (!isInsideDirectory(destDir, f))
                            {
                                ze = zis.getNextEntry();
                                continue;
                            }

                            if (!ze.isDirectory())
                            {
                                FileOutputStream fos = new FileOutputStream(f);

                                int len;
                                while ((len = zis.read(buffer)) > 0)
                                {
                                    fos.write(buffer, 0, len);
                                }

                                fos.close();
                            }
                            else
                            {
                                f.mkdirs();
                            }
                            ze = zis.getNextEntry();
                        }
                        decode = true;
                    } 
                    catch (Exception e)
                    {
                        System.out.println("Ce n'est pas un encodage " + this.charsetList[charsetIndex]);
                    }
                    finally
                    {
                        try
                        {
                            zis.close();
                        }
                        catch (Exception e){}
                    }
                }
                loadApp();
                break;
            case ADD_IOD:
                id = (String) eventFeatures.get(Attribute.ID);
                x = (Double) eventFeatures.get(Attribute.X);
                y = (Double) eventFeatures.get(Attribute.Y);
                double width = (Double) eventFeatures.get(Attribute.WIDTH);
                double height = (Double) eventFeatures.get(Attribute.HEIGHT);

                this.listOfPOI.put(id, new POIBlock(new RectanglePOI(id, x, y, width, height), this));
                break;
            case ADD_LAYER:
                id = (String) eventFeatures.get(Attribute.ID);
                String label = (String) eventFeatures.get(Attribute.NAME);
                Boolean att_enabled = (Boolean) eventFeatures.get(Attribute.ENABLED);
                boolean enabled = false;
                if (att_enabled != null)
                    enabled = att_enabled.booleanValue();
                Layer l = new Layer(id, label, enabled);
                listOfLayers.put(id, l);
                listOfOutput.put(id, l);
                layerManager.addLayer(id, enabled);
                break;
            case GET_DESCRIPTION:
                for (OutputListener outputListener : outputListeners)
                {
                    outputListener.displayDescription(description);
                }
                break;
            case SWITCH_TO_APP_MENU:
                appMenu();
                break;
            case SWITCH_TO_LAYER_MENU:
                layerMenu();
                break;
            case ENABLE_ELEMENT:
                // désactivation des calques "layer_" actuellement actifs
                for (Layer layer : this.listOfLayers.values())
                {
                    if (layer.isEnabled() && layer.getId().startsWith("layer_"))
                    {
                        layer.setEnabled(false);
                        for (OutputListener outputListener : outputListeners)
                        {
                            outputListener.updateLayer(layer.getId(), false);
                        }
                    }
                }
                idLayer = (String) eventFeatures.get(Attribute.ID);
                if (listOfLayers.containsKey(idLayer))
                {
                    listOfLayers.get(idLayer).setEnabled(true);
                    this.layerManager.setCurrentId(idLayer);
                    for (OutputListener outputListener : outputListeners)
                    {
                        outputListener.updateLayer(idLayer, true);
                    }
                }   
                break;
            case DISABLE_ELEMENT:
                idLayer = (String) eventFeatures.get(Attribute.ID);
                if (listOfLayers.containsKey(idLayer))
                {
                    listOfLayers.get(idLayer).setEnabled(false);
                    for (OutputListener outputListener : outputListeners)
                    {
                        outputListener.updateLayer(idLayer, false);
                    }
                }
                break;
            case EXIT:
                System.exit(0);
                break;
            default:
                break;
        }
    }

    private static boolean isInsideDirectory(File base, File f) throws IOException
    {
        String basePath = base.getCanonicalPath();
        String path = f.getCanonicalPath();
        return path.equals(basePath) || path.startsWith(basePath + File.separator);
    }

    public void appMenu()
    {
        for (OutputListener outputListener : outputListeners)
        {
            outputListener.displayMenu();
        }
    }

    public void layerMenu()
    {
        ArrayList<Layer> layers = this.getLayersWithoutAction();
        for (OutputListener outputListener : outputListeners)
        {
            outputListener.displayLayerMenu(layers);
        }
    }

    /**
     * Copie un fichier
     * 
     * @param s
     *            Le fichier source
     * @param t
     *            Le fichier destination
     */
    public void copyFile(String s, String t)
    {
        Path source = Paths.get(s);
        Path target = Paths.get(t);

        try
        {
            Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
        }
        catch (IOException e1)
        {
            e1.printStackTrace();
        }
    }
    
    /**
     * Sauvegarge de l'application : IOD et les différentes resources en un .deri (compressé ZIP)
     * 
     * @param fileName
     *            Le nom du fichier à sauvegarder
     */
    public void saveIODProject(String fileName)
    {
        this.projectName = new File(fileName).getName();
        new File(fileName + "/" + "res").mkdirs();

        //Copie de l'image de fond
        copyFile(this.backgroundImage.getPath(), fileName + "/" + this.backgroundImage.getResource());

        //Création du fichier XML
        try
        {
            //Le fichier
            BufferedWriter txtFile = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName + "/"
                    + FILENAME_CONFIG), StandardCharsets.UTF_8));

            //Le header
            int nbTab = 0;
            addLine(txtFile, nbTab, "<?xml version=\"1.0\" encoding=\"utf-8\"?>");

            //Le tag TangibleBoxApp
            addLine(txtFile, nbTab,
                    "<TangibleBoxApp xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"tba.xsd\">");
            nbTab += 1;

            //Le tag Infos
            addLine(txtFile, nbTab,
                    "<Infos id=\"" + this.id + "\" title=\"" + string2entities(this.title) + "\" platform=\""
                            + this.currentPlatform.name() + "\">");
            //Si il y a une description
            if ((this.description != null) && !this.description.trim().equals(""))
            {
                nbTab += 1;
                addLine(txtFile, nbTab, string2entities(this.description));
                nbTab -= 1;
            }
            addLine(txtFile, nbTab, "</Infos>");

            //Le tag GameBoard
            addLine(txtFile, nbTab,
                    "<GameBoard width=\""+String.valueOf(imageWidth)+"\" height=\""+String.valueOf(imageHeight)+"\" src=\""
                    + string2entities(this.backgroundImage.getResource()) + "\">");
            nbTab += 1;

            //Les POIs
            for (POIBlock p : this.listOfPOI.values())
            {
                if (p.poi instanceof RectangularPOI)
                {
                    RectangularPOI poi = (RectangularPOI) p.poi;
                    addLine(txtFile, nbTab,
                            "<Poi id=\"" + poi.getID() +
                            "\" name=\"" + string2entities(poi.getName()) +
                            "\" shape=\"" + poi.getShape() + 
                            "\"  x=\"" + String.valueOf(poi.getX()) +
                            "\" y=\"" + String.valueOf(poi.getY()) +
                            "\" width=\"" + String.valueOf(poi.getWidth()) +
                            "\" height=\"" + String.valueOf(poi.getHeight()) +
                            "\"/>");
                }
            }
            nbTab -= 1;
            addLine(txtFile, nbTab, "</GameBoard>");

            //Les calques
            addLine(txtFile, nbTab, "<Layers>");
            nbTab += 1;

            for (Layer l : getLayers())
            {
                if (l.isEnabled())
                    addLine(txtFile, nbTab, "<Layer id=\"" + l.getId() + "\"" +
                            "  label=\"" + string2entities(l.getName()) + "\" " +
                            "enabled=\"" + l.isEnabled() + "\"/>");
                else
                    addLine(txtFile, nbTab,
                            "<Layer id=\"" + l.getId() + "\"" +
                            "  label=\"" + string2entities(l.getName()) + "\"/>");
            }
            nbTab -= 1;
            addLine(txtFile, nbTab, "</Layers>");


            //Les ressources
            addLine(txtFile, nbTab, "<Resources>");
            nbTab += 1;

            for (String k : this.listOfResources.keySet())
            {
                Resource r = this.listOfResources.get(k);
                if (r.getType() != null)
                {
                    switch (r.getType())
                    {
                        case FILENAME:
                            copyFile(r.getPath(), fileName + "/res/" + r.getResource());
                            addLine(txtFile, nbTab, "<SoundFile id=\"" + k + "\"  filename=\""
                                    + string2entities(r.getResource()) + "\"/>");
                            break;
                        case TEXT:
                            addLine(txtFile, nbTab, "<Text id=\"" + k + "\"  string=\""
                                    + string2entities(r.getResource()) + "\"/>");
                            break;
                        default:
                            break;
                    }
                }
            }
            nbTab -= 1;
            addLine(txtFile, nbTab, "</Resources>");

            //Les triggers
            addLine(txtFile, nbTab, "<Behavior>");
            nbTab += 1;

            for (POIBlock b : this.listOfPOI.values())
            {
                for (Trigger t : b.listOfTriggers)
                {
                    addLine(txtFile, nbTab, "<Trigger origin=\"" + b.getId() + "\"" + t.getAttributes() + "/>");

                }
            }
            nbTab -= 1;
            addLine(txtFile, nbTab, "</Behavior>");

            //Le tag /TangibleBoxApp
            nbTab -= 1;
            addLine(txtFile, nbTab, "</TangibleBoxApp>");
            //Fermeture du fichier
            txtFile.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        //Tentatives de compression
        boolean decode = false;
        for (int charsetIndex=0; !decode && charsetIndex<charsetList.length; charsetIndex++)
        {
                try
                {
                    FileOutputStream fos = new FileOutputStream(fileName + EXTENSION);
                    ZipOutputStream zipOut = new ZipOutputStream(fos, StandardCharsets.UTF_8);
                    File fileToZip = new File(fileName);
                    zipFile(fileToZip, fileToZip.getName(), zipOut);
                    zipOut.close();
                    fos.close();
                    deleteDirectory(fileToZip);
                    
                    decode = true;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Suppression d'un répertoire
     * 
     * @param dir
     *            Le répertoire à supprimer
     */
    public void deleteDirectory(File dir)
    {
        for (File f : dir.listFiles())
        {
            if (f.isDirectory())
            {
                deleteDirectory(f);
            }
            else
            {
                f.delete();
            }
        }

        dir.delete();
    }

    /**
     * Ajout d'une ligne dans le fichier XML
     * 
     * @param txtFile
     *            Le fichier XML
     * @param nbTab
     *            Le nombre de tabulation
     * @param texte
     *            Le texte de la ligne à ajouter
     */
    public void addLine(BufferedWriter txtFile, int nbTab, String texte)
    {
        try
        {
            for (int i = 0; i < nbTab; i++)
            {
                txtFile.write("\t");
            }

            txtFile.write(texte);
            txtFile.newLine();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Compresse un dossier en un fichier ZIP
     * 
     * @param fileToZip
     *            Le fichier à zipper
     * @param fileName
     *            Le nom du fichier compressé
     * @param zipOut
     *            Le fichier zip en sortie
     */
    private void zipFile(File fileToZip, String fileName, ZipOutputStream zipOut) throws IOException
    {
        if (fileToZip.isHidden())
        {
            return;
        }
        if (fileToZip.isDirectory())
        {
            if (fileName.endsWith("/"))
            {
                zipOut.putNextEntry(new ZipEntry(fileName));
                zipOut.closeEntry();
            }
            else
            {
                zipOut.putNextEntry(new ZipEntry(fileName + "/"));
                zipOut.closeEntry();
            }
            File[] children = fileToZip.listFiles();
            for (File childFile : children)
            {
                zipFile(childFile, fileName + "/" + childFile.getName(), zipOut);
            }
            return;
        }
        FileInputStream fis = new FileInputStream(fileToZip);
        ZipEntry zipEntry = new ZipEntry(fileName);
        zipOut.putNextEntry(zipEntry);
        byte[] bytes = new byte[1024];
        int length;
        while ((length = fis.read(bytes)) >= 0)
        {
            zipOut.write(bytes, 0, length);
        }
        fis.close();
    }

    /**
     * Conversion d'un texte en entités XML
     * 
     * @param texte
     *            Le texte
     */
    public static String string2entities(String texte)
    {
        if (texte != null)
        {
            return texte.replace("&", "&amp;").replace("\"", "&quot;").replace(">", "&gt;").replace("<", "&lt;");
        }
        else
        {
            return "";
        }
    }

    /**
     * Conversion des entités XML d'un texte en caractères
     * 
     * @param texte
     *            Le texte
     */
    public static String entities2string(String texte)
    {
        return texte.replace("&quot;", "\"").replace("&gt;", ">").replace("&lt;", "<").replace("&amp;", "&");
    }

    public String getProjectName()
    {
        return this.projectName;
    }
}
