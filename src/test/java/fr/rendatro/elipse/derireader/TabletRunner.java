package fr.rendatro.elipse.derireader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the app from a terminal: MainActivity in Robolectric on a 1280 x 800 landscape tablet that
 * Tablet plays. One command a line on standard input, screen coordinates in pixels:
 * tap X Y, double X Y, long X Y, taplong X Y, swipe up|down|left|right X Y, back, volume up|down,
 * type TEXT (into the field in focus), open FILE or cancel (the document picker), wait MS,
 * screenshot FILE.png. After each it prints the screen in front, and new speech, toasts and sounds.
 * Not a test: scripts/tablet.sh starts it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabletRunner {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(TabletRunner.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final Tablet tablet = new Tablet();
    private final Map<TextToSpeech, Integer> spoken = new HashMap<>();
    private int toasts;
    private int sounds;

    @Test
    public void run() throws IOException {
        // The app may end the process (IODCore's EXIT): what it said just before is printed too.
        Runtime.getRuntime().addShutdownHook(new Thread(this::news));
        tablet.start(MainActivity.class);
        report();
        BufferedReader commands = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while (tablet.front() != null && (line = commands.readLine()) != null) {
            if (line.trim().isEmpty())
                continue;
            System.out.println("> " + line);
            try {
                run(line.trim().split("\\s+", 2));
            } catch (RuntimeException e) {
                System.out.println("? " + e);
            }
            report();
        }
    }

    private void run(String[] command) throws IOException {
        String[] args = command.length > 1 ? command[1].split("\\s+") : new String[0];
        View screen = tablet.front().getWindow().getDecorView();
        switch (command[0]) {
            case "tap": tablet.tap(screen, x(args), y(args)); break;
            case "double": tablet.doubleTap(screen, x(args), y(args)); break;
            case "long": tablet.longPress(screen, x(args), y(args)); break;
            case "taplong": tablet.tapThenLongPress(screen, x(args), y(args)); break;
            case "swipe": {
                float x = Float.parseFloat(args[1]), y = Float.parseFloat(args[2]);
                int dx = args[0].equals("left") ? -200 : args[0].equals("right") ? 200 : 0;
                int dy = args[0].equals("up") ? -200 : args[0].equals("down") ? 200 : 0;
                tablet.swipe(screen, x, y, dx, dy);
                break;
            }
            case "back": tablet.key(KeyEvent.KEYCODE_BACK); break;
            case "volume": tablet.key(args[0].equals("up") ? KeyEvent.KEYCODE_VOLUME_UP : KeyEvent.KEYCODE_VOLUME_DOWN); break;
            case "type": focusedField(screen).setText(command[1]); break;
            case "open": tablet.open(new File(command[1])); break;
            case "cancel": tablet.cancelPicker(); break;
            case "wait": tablet.pass(Long.parseLong(args[0])); return;
            case "screenshot": screenshot(screen, new File(command[1])); return;
            default: throw new IllegalArgumentException("unknown command " + command[0]);
        }
        // Lets the double-tap timer and the like run out, as on the device.
        tablet.pass(400);
    }

    /** The edit field that a tap gave the focus to. */
    private static EditText focusedField(View view) {
        if (view instanceof EditText && view.isFocused())
            return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText field = focusedField(((ViewGroup) view).getChildAt(i));
            if (field != null)
                return field;
        }
        return null;
    }

    private static float x(String[] args) {
        return Float.parseFloat(args[0]);
    }

    private static float y(String[] args) {
        return Float.parseFloat(args[1]);
    }

    /** Draws the screen, as a tablet does after every change (the map's fit is made there). */
    private static Bitmap draw(View screen) {
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }

    private static void screenshot(View screen, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            draw(screen).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + file.getAbsolutePath());
    }

    private void report() {
        Activity front = tablet.front();
        if (front != null)
            draw(front.getWindow().getDecorView());
        System.out.println("screen: " + (front == null ? "none" : front.getClass().getSimpleName()));
        news();
    }

    /** The speech, toasts and sounds that came since the last report. */
    private void news() {
        for (TextToSpeech voice : tablet.voices.values()) {
            List<String> texts = shadowOf(voice).getSpokenTextList();
            for (int i = spoken.getOrDefault(voice, 0); i < texts.size(); i++)
                System.out.println("speech: " + texts.get(i));
            spoken.put(voice, texts.size());
        }
        if (toasts < ShadowToast.shownToastCount())
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        toasts = ShadowToast.shownToastCount();
        for (; sounds < tablet.sounds.size(); sounds++)
            System.out.println("sound: " + ReflectionHelpers.getField(tablet.sounds.get(sounds), "dataSource"));
    }
}
