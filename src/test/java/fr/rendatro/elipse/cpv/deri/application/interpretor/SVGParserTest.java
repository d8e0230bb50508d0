/*
 * Checks how SVG shapes become POIs by loading an SVG map through IODCore.loadMap. shapes maps
 * each POI id to its shape and getInfos text, plus a calls entry with the Recorder log. The
 * TreeMap sorts keys, so calls comes before the ids e and r.
 */
package fr.rendatro.elipse.cpv.deri.application.interpretor;

import static org.junit.Assert.assertEquals;

import fr.rendatro.elipse.TestDeri;
import fr.rendatro.elipse.cpv.deri.application.IODCore;
import fr.rendatro.elipse.tangiblebox.utils.RectangularPOI;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class SVGParserTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private TreeMap<String, String> shapes(String svg) throws Exception {
        System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
        Files.write(new File(folder.getRoot(), "map.svg").toPath(), svg.getBytes("UTF-8"));
        IODCore core = new IODCore();
        TestDeri.Recorder recorder = new TestDeri.Recorder();
        core.addOutputListener(recorder);
        // The relative name map.svg resolves against APP_DIRECTORY, so it points at the file
        // written into the temporary folder.
        core.APP_DIRECTORY = folder.getRoot().getPath();
        core.loadMap("map.svg");
        TreeMap<String, String> shapes = new TreeMap<>();
        core.listOfPOI.forEach((id, block) -> shapes.put(id, block.poi.getShape() + " " + ((RectangularPOI) block.poi).getInfos()));
        shapes.put("calls", recorder.calls.toString());
        return shapes;
    }

    @Test
    public void shapesWithAnIdBecomePOIsInFractionsOfTheViewBox() throws Exception {
        // The viewBox of 400 x 200 wins over width and height. For rect r, 100/400, 50/200,
        // 200/400 and 100/200 give 0.25, 0.25, 0.5 and 0.5. For ellipse e, (200-100)/400,
        // (100-50)/200, 200/400 and 100/200 give the same. r counts even inside a g, while the
        // rect without an id and the path are skipped.
        TreeMap<String, String> shapes = shapes("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"800mm\" height=\"400mm\" viewBox=\"0 0 400 200\">"
                + "<g><rect id=\"r\" x=\"100\" y=\"50\" width=\"200\" height=\"100\"/></g>"
                + "<rect x=\"0\" y=\"0\" width=\"10\" height=\"10\"/>"
                + "<ellipse id=\"e\" cx=\"200\" cy=\"100\" rx=\"100\" ry=\"50\"/>"
                + "<path id=\"p\" d=\"M0 0 L10 10\"/></svg>");
        assertEquals("RECTANGLE X : 0.25 - Y : 0.25 - width : 0.5 - height : 0.5", shapes.get("r"));
        assertEquals("ELLIPSE X : 0.25 - Y : 0.25 - width : 0.5 - height : 0.5", shapes.get("e"));
        assertEquals(Arrays.asList("calls", "e", "r"), Arrays.asList(shapes.keySet().toArray()));
        // Each shape is drawn with both flags false before its addPoi, in document order.
        assertEquals("[displayRectangle r false false, addPoi r, displayEllipse e false false, addPoi e]", shapes.get("calls"));
    }

    @Test
    public void withoutAViewBoxTheWidthAndHeightGiveTheMapSize() throws Exception {
        // With no viewBox, the size is 100 by 50 and the px unit is dropped. The circle has rx =
        // ry = 10, so (50-10)/100 = 0.4, (25-10)/50 = 0.3, 20/100 = 0.2 and 20/50 = 0.4.
        TreeMap<String, String> shapes = shapes("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"100px\" height=\"50\">"
                + "<circle id=\"c\" cx=\"50\" cy=\"25\" r=\"10\"/></svg>");
        assertEquals("ELLIPSE X : 0.4 - Y : 0.3 - width : 0.2 - height : 0.4", shapes.get("c"));
    }
}
