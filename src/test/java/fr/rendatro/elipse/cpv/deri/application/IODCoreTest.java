/*
 * Drives IODCore as its callers do and checks what a TestDeri.Recorder logged. Most tests open a
 * .deri by passing an OPEN_IOD event map to update, then send touch, piece or layer events the
 * same way. One test instead writes text lines over a loopback socket to a Connexion, which reads
 * them on its own thread and notifies the core. Another builds a project through the editing
 * methods, saves it, and compares the reopened core through describe. JUnit makes a new instance
 * per test, so each test gets its own core, recorder and temporary folder.
 */
package fr.rendatro.elipse.cpv.deri.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.rendatro.elipse.TestDeri;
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
import fr.rendatro.elipse.cpv.deri.network.Connexion;
import fr.rendatro.elipse.tangiblebox.utils.EllipsePOI;
import fr.rendatro.elipse.tangiblebox.utils.RectanglePOI;
import fr.rendatro.elipse.tangiblebox.utils.RectangularPOI;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * The core as other programs call it: line commands from a tablet, editing and saving, pieces.
 * Run in Robolectric with the SAX driver the reader sets.
 */
@RunWith(RobolectricTestRunner.class)
public class IODCoreTest {

    /**
     * Gives each test an empty folder for its archives and for the folders they unpack into, and
     * removes it after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final IODCore core = new IODCore();
    private final TestDeri.Recorder recorder = new TestDeri.Recorder();

    @Before
    public void setUp() {
        // org.xml.sax.driver names the SAX2 XMLReader class to load, and setting it before any
        // file is opened points parsing at the xmlpull driver.
        System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
        // The recorder is registered before any open, so it also sees the shapes drawn while a
        // file loads.
        core.addOutputListener(recorder);
    }

    /**
     * pairs alternates key and value, so event(TAP, X, 0.2, Y, 0.3) gives {EVENT_TYPE=TAP, X=0.2,
     * Y=0.3}, and an odd count throws at pairs[i + 1].
     */
    private static HashMap<Attribute, Object> event(DeriEvent type, Object... pairs) {
        HashMap<Attribute, Object> event = new HashMap<>();
        event.put(Attribute.EVENT_TYPE, type);
        for (int i = 0; i < pairs.length; i += 2)
            event.put((Attribute) pairs[i], pairs[i + 1]);
        return event;
    }

    private void open(File deri) {
        // The first argument of update is the notifying object, and a direct call has none.
        core.update(null, event(DeriEvent.OPEN_IOD, Attribute.FILENAME, deri.getPath()));
    }

    /**
     * Keeps only text and sound calls, in order, so drawing calls don't get in the way when
     * comparing what was said.
     */
    private List<String> spoken() {
        List<String> texts = new ArrayList<>();
        for (String call : recorder.calls)
            if (call.startsWith("playText ") || call.startsWith("playSound "))
                texts.add(call);
        return texts;
    }

    /**
     * Both taps at (0.2, 0.2) fall in gare, whose x and y run from 0.1 to 0.4. The first tap plays
     * its layer_1 text, and after ENABLE_ELEMENT turns layer_02 on and layer_01 off, the second
     * plays its layer_2 text. The asserts address the layers read as layer_1 and layer_2 as
     * layer_01 and layer_02.
     */
    @Test
    public void lineCommandsOnASocketBecomeEventsForIODCore() throws Exception {
        File deri = TestDeri.deri(folder.getRoot(), "plan");
        List<Object> types = new ArrayList<>();
        // Port 0 picks a free port with a backlog of 1, and the client socket connects before
        // accept is called, which the backlog allows.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket tablet = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
             Socket accepted = server.accept()) {
            Connexion connexion = new Connexion(accepted);
            // There are two observers: the core acts on each event, and the lambda logs its
            // EVENT_TYPE.
            connexion.addObserver(core);
            connexion.addObserver((o, arg) -> types.add(((HashMap<?, ?>) arg).get(Attribute.EVENT_TYPE)));
            // Connexion runs as a Runnable on its own thread, so this thread can write lines while
            // it reads them.
            Thread reading = new Thread(connexion);
            reading.start();
            // Auto-flush sends each println at once.
            PrintWriter lines = new PrintWriter(tablet.getOutputStream(), true);
            lines.println("OPEN_IOD filename=" + deri.getPath());
            lines.println("TAP x=0.2 y=0.2");
            lines.println("ENABLE_ELEMENT id=layer_02");
            lines.println("TAP x=0.2 y=0.2");
            lines.println("NEW_IOD");
            lines.println("CLOSE_IOD");
            // Closing the output side gives the reader end of stream. join waits at most 10 s, so
            // a reader that never ends cannot hang the test.
            tablet.shutdownOutput();
            reading.join(10000);
        }
        // NEW_IOD is missing from the list, because that line reached no observer.
        assertEquals(Arrays.asList(DeriEvent.OPEN_IOD, DeriEvent.TAP, DeriEvent.ENABLE_ELEMENT, DeriEvent.TAP,
                DeriEvent.CLOSE_IOD), types);
        assertEquals(Arrays.asList("playText Gare centrale", "playText Quai numéro 2"), spoken());
        assertTrue(recorder.calls.contains("updateLayer layer_01 false"));
        assertEquals("iodClosed", recorder.calls.get(recorder.calls.size() - 1));
        // After CLOSE_IOD the last logged call is iodClosed and the core holds no POI.
        assertTrue(core.listOfPOI.isEmpty());
    }

    /**
     * An unknown command such as HELLO gives no event. The values after a command are taken by
     * position, so a=0.5 b=0.25 still gives X=0.5 and Y=0.25, and EXIT now still arrives as an
     * EXIT event. Five lines therefore give four events.
     */
    @Test
    public void connexionReadsFieldsByPositionAndSendsNothingForUnknownCommands() throws Exception {
        List<HashMap<?, ?>> events = new ArrayList<>();
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket tablet = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
             Socket accepted = server.accept()) {
            Connexion connexion = new Connexion(accepted);
            connexion.addObserver((o, arg) -> events.add((HashMap<?, ?>) arg));
            Thread reading = new Thread(connexion);
            reading.start();
            PrintWriter lines = new PrintWriter(tablet.getOutputStream(), true);
            lines.println("HELLO x=1");
            lines.println("SWIPE gesture=LEFT");
            lines.println("DOUBLE_TAP a=0.5 b=0.25");
            lines.println("DISABLE_ELEMENT id=layer_01");
            lines.println("EXIT now");
            tablet.shutdownOutput();
            reading.join(10000);
        }
        assertEquals(4, events.size());
        assertEquals(Gesture.LEFT, events.get(0).get(Attribute.GESTURE));
        // assertEquals on objects uses equals, so X must be the Double 0.5, not a Float or a
        // String.
        assertEquals(0.5, events.get(1).get(Attribute.X));
        assertEquals(0.25, events.get(1).get(Attribute.Y));
        assertEquals("layer_01", events.get(2).get(Attribute.ID));
        assertEquals(DeriEvent.EXIT, events.get(3).get(Attribute.EVENT_TYPE));
    }

    /**
     * setSoLinger(true, 0) makes close reset the connection instead of ending it normally, and the
     * reading thread must still stop within the 10 s join.
     */
    @Test
    public void aConnectionResetByTheTabletEndsTheReading() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket tablet = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
             Socket accepted = server.accept()) {
            Thread reading = new Thread(new Connexion(accepted));
            reading.start();
            tablet.setSoLinger(true, 0);
            tablet.close();
            reading.join(10000);
            assertTrue(!reading.isAlive());
        }
    }

    /**
     * describe must give the same text before saving and after reopening, and a tap on the
     * reopened salon must still speak its text.
     */
    @Test
    public void aSavedIODOpensAgainTheSame() throws Exception {
        File map = folder.newFile("carte.png");
        // The map is 200 x 100 pixels, matching the imageWidth and imageHeight set below.
        Files.write(map.toPath(), TestDeri.png(200, 100));
        File sound = folder.newFile("bell.wav");
        Files.write(sound.toPath(), "RIFF".getBytes());

        // The ampersand must come back unchanged after saving and reopening, which the describe
        // comparison checks.
        core.setTitle("Maison & jardin");
        core.setDescription("Une maison.");
        core.setPlatform(Platform.TANGIBLE_BOX);
        core.setBackgroundImage("carte.png", map.getPath(), ImageType.PNG);
        core.imageWidth = 200;
        core.imageHeight = 100;
        core.layerManager = new LayerManager(core, "layers");
        core.addLayer("layer_01", "Pièces", true);
        core.addLayer("layer_02", "Meubles", false);
        core.addPOI(new RectanglePOI("salon", "Salon", 0.1, 0.2, 0.3, 0.4));
        core.addPOI(new EllipsePOI("table", "Table", 0.5, 0.5, 0.25, 0.2));
        // The arguments are POI, layer, event, gesture (null unless a swipe), action and resource.
        // NEXT below has no resource, which describe shows as null.
        core.addAction("salon", "layer_01", DeriEvent.TAP, null, DeriAction.PLAY_TEXT, new Resource("Le salon"));
        core.addAction("table", "layer_02", DeriEvent.DOUBLE_TAP, null, DeriAction.PLAY_SOUND,
                new Resource("bell.wav", sound.getPath()));
        core.addAction("table", "layer_01", DeriEvent.SWIPE, Gesture.LEFT, DeriAction.NEXT, null);
        String before = describe(core);

        File project = new File(folder.getRoot(), "saved/maison");
        project.getParentFile().mkdirs();
        // Given a path with no extension, saving writes path.deri, and the assert below shows that
        // no folder is left at path itself.
        core.saveIODProject(project.getPath());
        assertTrue(new File(project.getPath() + ".deri").isFile());
        assertTrue(!project.exists());

        IODCore again = new IODCore();
        // The first core said nothing, so spoken() below sees only the second core's text even
        // though both cores log to the same recorder.
        again.addOutputListener(recorder);
        // Opening the archive unpacks it into the folder at project, where the map and
        // res/bell.wav are then found.
        again.update(null, event(DeriEvent.OPEN_IOD, Attribute.FILENAME, project.getPath() + ".deri"));
        assertEquals(before, describe(again));
        assertTrue(new File(project, "carte.png").isFile());
        assertTrue(new File(project, "res/bell.wav").isFile());

        // (0.2, 0.3) lies inside salon, which spans x 0.1 to 0.4 and y 0.2 to 0.6, and layer_01 is
        // the enabled layer.
        again.update(null, event(DeriEvent.TAP, Attribute.X, 0.2, Attribute.Y, 0.3));
        assertEquals(Arrays.asList("playText Le salon"), spoken());
    }

    /** Everything that saving must keep, in a stable order. */
    private static String describe(IODCore iod) {
        // A TreeMap sorts its keys, so the text does not depend on the core's own order of layers,
        // POIs or triggers. Two triggers with the same POI, layer and event share a key, and the
        // later one wins.
        TreeMap<String, String> parts = new TreeMap<>();
        parts.put("infos", iod.getTitle() + "|" + iod.getDescription() + "|" + iod.currentPlatform + "|"
                + iod.getBackgroundImage().getResource());
        iod.getLayers().forEach(l -> parts.put("layer " + l.getId(), l.getName() + " " + l.isEnabled()));
        for (POIBlock block : iod.listOfPOI.values()) {
            RectangularPOI poi = (RectangularPOI) block.poi;
            parts.put("poi " + poi.getID(), poi.getName() + " " + poi.getShape() + " " + poi.getInfos());
            for (Trigger t : block.listOfTriggers) {
                Resource r = iod.listOfResources.get(t.getIdRessource());
                parts.put("trigger " + poi.getID() + " " + t.getIdLayer() + " " + t.getEvent(), t.getGesture() + " "
                        + t.getAction().name() + " " + (r == null ? null : r.getType() + " " + r.getResource()));
            }
        }
        return parts.toString();
    }

    /**
     * Gare spans 0.1 to 0.4 on both axes. The piece enters it at (0.2, 0.2), moves inside at (0.3,
     * 0.3) and leaves at (0.8, 0.2), which gives the entered text, the moved sound and the exited
     * text in that order. After the last point, gare holds no piece.
     */
    @Test
    public void piecesEnterMoveInAndLeavePointsOfInterest() throws Exception {
        String behavior = TestDeri.BEHAVIOR.replace("platform=\"DERI\"", "platform=\"TANGIBLE_BOX\"")
                .replace("<Behavior>", "<Behavior>\n"
                        + "<Trigger origin=\"gare\" event=\"PIECE_ENTERED\" action=\"PLAY_TEXT\" res=\"res_1\" layer=\"layer_1\"/>\n"
                        + "<Trigger origin=\"gare\" event=\"PIECE_MOVED\" action=\"PLAY_SOUND\" res=\"res_3\" layer=\"layer_1\"/>\n"
                        + "<Trigger origin=\"gare\" event=\"PIECE_EXITED\" action=\"PLAY_TEXT\" res=\"res_2\" layer=\"layer_1\"/>\n");
        open(TestDeri.deri(folder.getRoot(), "pions", behavior, "map.png", TestDeri.png(40, 30)));
        assertEquals(Platform.TANGIBLE_BOX, core.currentPlatform);
        double[][] path = {{0.9, 0.1}, {0.2, 0.2}, {0.3, 0.3}, {0.8, 0.2}, {0.9, 0.9}};
        for (double[] xy : path)
            core.update(null, event(DeriEvent.PIECE_MOVED, Attribute.ID, "pion", Attribute.X, xy[0], Attribute.Y, xy[1]));
        // Sound resources reach the listener as a path under APP_DIRECTORY's res folder.
        String bell = core.APP_DIRECTORY + "/res/bell.wav";
        assertEquals(Arrays.asList("playText Gare centrale", "playSound " + bell, "playText Quai numéro 2"), spoken());
        assertTrue(core.listOfPOI.get("gare").listOfPieces.isEmpty());
    }

    /**
     * With layer_1 on, a tap on gare plays res_1. next speaks Détails activé and turns layer_2 on,
     * so the same tap then plays only res_2 and the layer_1 trigger stays silent. A second next
     * wraps back to Noms, and two previous calls go to Détails and then Noms, so with two layers
     * both directions wrap.
     */
    @Test
    public void layersCycleBothWaysAndATriggerOnADisabledLayerStaysSilent() throws Exception {
        open(TestDeri.deri(folder.getRoot(), "plan"));
        HashMap<Attribute, Object> tap = event(DeriEvent.TAP, Attribute.X, 0.2, Attribute.Y, 0.2);
        core.update(null, tap);
        core.layerManager.next();
        core.update(null, tap);
        core.layerManager.next();
        core.layerManager.previous();
        core.layerManager.previous();
        assertEquals(Arrays.asList("playText Gare centrale", "playText Détails activé", "playText Quai numéro 2",
                "playText Noms activé", "playText Détails activé", "playText Noms activé"), spoken());
        assertTrue(core.getLayer("layer_01").isEnabled());
        assertTrue(!core.getLayer("layer_02").isEnabled());
        // getResource finds the layer_02 text even while that layer is off.
        assertEquals("Quai numéro 2", core.getResource("gare", "layer_02", DeriEvent.TAP).getResource());
    }

    /**
     * lac is moved inside AreaGroup eaux. A tap at (0.7, 0.7) in lac plays the trigger set on
     * eaux, a tap on gare still plays its own, and the DOUBLE_TAP trigger with no layer still runs
     * NEXT, which speaks Détails activé.
     */
    @Test
    public void triggersOnAnAreaGroupAndWithoutALayerAreRead() throws Exception {
        String behavior = TestDeri.BEHAVIOR
                .replace("    <Poi id=\"lac\"", "    <AreaGroup id=\"eaux\">\n    <Poi id=\"lac\"")
                .replace("  </GameBoard>", "  </AreaGroup>\n  </GameBoard>")
                .replace("<Behavior>", "<Behavior>\n"
                        + "<Trigger origin=\"eaux\" event=\"TAP\" action=\"PLAY_TEXT\" res=\"res_2\" layer=\"layer_1\"/>\n"
                        + "<Trigger origin=\"lac\" event=\"DOUBLE_TAP\" action=\"NEXT\"/>\n");
        open(TestDeri.deri(folder.getRoot(), "plan", behavior, "map.png", TestDeri.png(40, 30)));
        core.update(null, event(DeriEvent.TAP, Attribute.X, 0.7, Attribute.Y, 0.7));
        core.update(null, event(DeriEvent.TAP, Attribute.X, 0.2, Attribute.Y, 0.2));
        core.update(null, event(DeriEvent.DOUBLE_TAP, Attribute.X, 0.7, Attribute.Y, 0.7));
        assertEquals(Arrays.asList("playText Quai numéro 2", "playText Gare centrale", "playText Détails activé"),
                spoken());
    }

    /**
     * Clearing after open drops the shapes drawn while loading. A tap on gare, which has a TAP
     * trigger, speaks and draws gare with the last flag true. A tap on lac, which has no TAP
     * trigger, and a DOWN swipe on gare, which only has a RIGHT swipe, draw with that flag false.
     * A tap at (0.95, 0.05) is outside every POI and logs nothing.
     */
    @Test
    public void aTouchFlashesItsShapeGreenWithAnActionAndRedWithout() throws Exception {
        open(TestDeri.deri(folder.getRoot(), "plan"));
        recorder.calls.clear();
        core.update(null, event(DeriEvent.TAP, Attribute.X, 0.2, Attribute.Y, 0.2));
        core.update(null, event(DeriEvent.TAP, Attribute.X, 0.7, Attribute.Y, 0.7));
        core.update(null, event(DeriEvent.SWIPE, Attribute.GESTURE, Gesture.DOWN, Attribute.X, 0.2, Attribute.Y, 0.2));
        core.update(null, event(DeriEvent.TAP, Attribute.X, 0.95, Attribute.Y, 0.05));
        assertEquals(Arrays.asList("playText Gare centrale", "displayRectangle gare true true",
                "displayEllipse lac true false", "displayRectangle gare true false"), recorder.calls);
    }
}
