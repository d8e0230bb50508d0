/*
 * Builds the fixtures the tests share: a behavior document, white PNG maps, .deri zip archives
 * that hold them, and a listener that logs calls. The two-argument deri packs BEHAVIOR with a 400
 * x 300 map named map.png, which are the size and src that BEHAVIOR's GameBoard gives, so a test
 * can open it with no other setup. The five-argument form lets a test swap in an edited behavior
 * or another map. Recorder turns each output call a test checks into one string in calls, in the
 * order the core makes them, so tests compare plain string lists.
 */
package fr.rendatro.elipse;

import fr.rendatro.elipse.cpv.deri.application.block.Layer;
import fr.rendatro.elipse.cpv.deri.application.utils.Attribute;
import fr.rendatro.elipse.cpv.deri.application.utils.ImageType;
import fr.rendatro.elipse.cpv.deri.application.utils.Resource;
import fr.rendatro.elipse.cpv.deri.output.OutputListener;
import fr.rendatro.elipse.tangiblebox.utils.POI;
import fr.rendatro.elipse.tangiblebox.utils.ShapeOfPOI;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Makes the small .deri files the tests open, and records what the core tells an output listener.
 */
public final class TestDeri {

    /** A 400 x 300 map: a rectangle "gare" and an ellipse "lac", two layers, texts and a sound. */
    public static final String BEHAVIOR = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
            + "<TangibleBoxApp>\n"
            + "  <Infos id=\"plan-test\" title=\"Plan\" platform=\"DERI\">\n"
            + "Un plan de test.\n"
            + "Il a deux calques.\n"
            + "  </Infos>\n"
            + "  <GameBoard width=\"400\" height=\"300\" src=\"map.png\">\n"
            + "    <Poi id=\"gare\" name=\"Gare\" shape=\"RECTANGLE\" x=\"0.1\" y=\"0.1\" width=\"0.3\" height=\"0.3\"/>\n"
            + "    <Poi id=\"lac\" name=\"Lac\" shape=\"ELLIPSE\" x=\"0.5\" y=\"0.5\" width=\"0.4\" height=\"0.4\"/>\n"
            + "  </GameBoard>\n"
            + "  <Layers id=\"layers\">\n"
            + "    <Layer id=\"layer_1\" label=\"Noms\" enabled=\"true\"/>\n"
            + "    <Layer id=\"layer_2\" label=\"Détails\"/>\n"
            + "  </Layers>\n"
            + "  <Resources>\n"
            + "    <Text id=\"res_1\" string=\"Gare centrale\"/>\n"
            + "    <Text id=\"res_2\" string=\"Quai numéro 2\"/>\n"
            + "    <SoundFile id=\"res_3\" filename=\"bell.wav\"/>\n"
            + "  </Resources>\n"
            + "  <Behavior>\n"
            + "    <Trigger origin=\"gare\" event=\"TAP\" action=\"PLAY_TEXT\" res=\"res_1\" layer=\"layer_1\"/>\n"
            + "    <Trigger origin=\"gare\" event=\"TAP\" action=\"PLAY_TEXT\" res=\"res_2\" layer=\"layer_2\"/>\n"
            + "    <Trigger origin=\"gare\" event=\"DOUBLE_TAP\" action=\"PLAY_SOUND\" res=\"res_3\" layer=\"layer_1\"/>\n"
            + "    <Trigger origin=\"gare\" event=\"LONG_TAP\" action=\"NEXT\" layer=\"layer_1\"/>\n"
            + "    <Trigger origin=\"gare\" event=\"TAP_LONG_TAP\" action=\"LAYER_MENU\" layer=\"layer_1\"/>\n"
            + "    <Trigger origin=\"gare\" event=\"SWIPE\" gesture=\"RIGHT\" action=\"APP_MENU\" layer=\"layer_1\"/>\n"
            + "    <Trigger origin=\"lac\" event=\"SWIPE\" gesture=\"UP\" action=\"PREVIOUS\" layer=\"layer_2\"/>\n"
            + "  </Behavior>\n"
            + "</TangibleBoxApp>\n";

    /**
     * Only the static helpers and the nested Recorder are used, so no instance is made.
     */
    private TestDeri() {
    }

    /** A white PNG image. */
    public static byte[] png(int width, int height) throws IOException {
        // A new TYPE_INT_RGB image starts with every pixel zero, which is black, so each pixel is
        // set to 0xFFFFFF to make it white.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                image.setRGB(x, y, 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes the image as PNG into memory, so the bytes can go straight into a zip entry or a
        // file without an image file on disk.
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The BEHAVIOR DERi with its map and its sound. */
    public static File deri(File dir, String name) throws IOException {
        return deri(dir, name, BEHAVIOR, "map.png", png(400, 300));
    }

    /** A .deri zip: one root folder holding behavior.xml, the map and res/bell.wav. */
    public static File deri(File dir, String name, String behavior, String mapName, byte[] map) throws IOException {
        // The archive goes into dir as name.deri, and any file already there by that name is
        // written over.
        File file = new File(dir, name + ".deri");
        // Closing the stream at the end of the try-with-resources writes the zip's central
        // directory, so the file is a readable archive only once this block has ended.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // Entries that end in a slash are folders, and every other entry sits under this one
            // root folder named after the archive.
            zip.putNextEntry(new ZipEntry(name + "/"));
            zip.putNextEntry(new ZipEntry(name + "/behavior.xml"));
            // UTF-8 matches the encoding that the XML declaration states, which matters for
            // accented texts such as Détails and numéro.
            zip.write(behavior.getBytes(StandardCharsets.UTF_8));
            // mapName is not checked against the behavior, and callers pass map.png, the name that
            // BEHAVIOR's GameBoard src refers to.
            zip.putNextEntry(new ZipEntry(name + "/" + mapName));
            zip.write(map);
            zip.putNextEntry(new ZipEntry(name + "/res/"));
            zip.putNextEntry(new ZipEntry(name + "/res/bell.wav"));
            // The sound holds only the four ASCII bytes RIFF, because tests only see its path
            // reach playSound, as APP_DIRECTORY/res/bell.wav.
            zip.write("RIFF".getBytes(StandardCharsets.US_ASCII));
        }
        return file;
    }

    /** Writes down, as "method argument", each call that the tests look at. */
    public static class Recorder implements OutputListener {
        /**
         * It is public and mutable, so tests read it and clear it to drop the calls made while a
         * file loads.
         */
        public final List<String> calls = new ArrayList<>();

        public void addPoi(ShapeOfPOI shape, POI poi) { calls.add("addPoi " + poi.getID()); }
        public void displayDescription(String description) { calls.add("displayDescription " + description); }
        /**
         * Logs the id and the two flags but no coordinates, and tests read the flags to tell a
         * touch with an action from one without, e.g. displayRectangle gare true true.
         */
        public void displayEllipse(String id, double x, double y, double w, double h, boolean filled, boolean visible) {
            calls.add("displayEllipse " + id + " " + filled + " " + visible);
        }
        /**
         * Callbacks with an empty body, here and below, leave no trace, so a test can't assert on
         * them.
         */
        public void displayEvent() { }
        public void displayImage(String path, ImageType type, String id, HashMap<Attribute, Object> settings) {
            calls.add("displayImage " + type + " " + id);
        }
        public void displayLayerMenu(ArrayList<Layer> layers) { calls.add("displayLayerMenu " + layers); }
        public void displayMenu() { calls.add("displayMenu"); }
        public void displayPolygon(String id, double[] xs, double[] ys, boolean filled) { }
        public void displayRectangle(String id, double x, double y, double w, double h, boolean filled, boolean visible) {
            calls.add("displayRectangle " + id + " " + filled + " " + visible);
        }
        public void iodClosed() { calls.add("iodClosed"); }
        public void play(ArrayList<Resource> resources) { }
        public void playSound(String soundFile) { calls.add("playSound " + soundFile); }
        public void playText(String text) { calls.add("playText " + text); }
        public void setDescription(String description) { }
        public void setTitle(String title) { }
        public void setXMLFile(String path) { }
        public void throwException(String text) { }
        public void updateLayer(String id, boolean enabled) { calls.add("updateLayer " + id + " " + enabled); }
    }
}
