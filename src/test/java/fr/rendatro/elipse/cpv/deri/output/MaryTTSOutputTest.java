/*
 * Tests MaryTTSOutput speaking texts that arrive as PLAY_TEXT through receipt, with a voice named
 * mary. parle is true while it speaks, and baos holds the synthesised wave. messages queues texts
 * that arrive meanwhile, and the callback given to message runs once speaking is over. Timeouts on
 * the latches bound the waits for playback.
 */
package fr.rendatro.elipse.cpv.deri.output;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.rendatro.elipse.cpv.deri.application.IODCore;
import fr.rendatro.elipse.cpv.deri.application.utils.Attribute;
import fr.rendatro.elipse.cpv.deri.application.utils.DeriAction;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class MaryTTSOutputTest {

    /**
     * receipt is given the text only through the TEXT attribute.
     */
    private static HashMap<Attribute, Object> text(String text) {
        HashMap<Attribute, Object> atts = new HashMap<>();
        atts.put(Attribute.TEXT, text);
        return atts;
    }

    @Test
    public void aTextIsSynthesisedAndPlayedThenTheOutputIsFreeAgain() throws Exception {
        MaryTTSOutput mary = new MaryTTSOutput(new IODCore(), "mary");
        CountDownLatch played = new CountDownLatch(1);
        mary.message("Bonjour", played::countDown);

        // Synthesis is done by the time receipt returns: parle is already true and baos already
        // holds the wave.
        mary.receipt(null, DeriAction.PLAY_TEXT, null, text("Bonjour et bienvenue"));

        assertTrue(mary.parle);
        byte[] wave = mary.baos.toByteArray();
        // A WAV file starts with RIFF, and more than 8000 bytes shows real sound was made.
        assertEquals("RIFF", new String(wave, 0, 4));
        assertTrue(wave.length > 8000);
        assertTrue(played.await(20, TimeUnit.SECONDS));
        assertFalse(mary.parle);
    }

    @Test
    public void textsThatComeWhileItSpeaksWaitInItsQueueOnceThenArePlayedInOrder() throws Exception {
        List<String> played = new CopyOnWriteArrayList<>();
        // Logs a text when receipt gets it while nothing is speaking, which is when that text
        // starts. Queued texts reach receipt again when their turn comes, so they are logged then.
        MaryTTSOutput mary = new MaryTTSOutput(new IODCore(), "mary") {
            @Override
            public void receipt(String idLayer, DeriAction action, String idResource, HashMap<Attribute, Object> atts) {
                if (!parle)
                    played.add((String) atts.get(Attribute.TEXT));
                super.receipt(idLayer, action, idResource, atts);
            }
        };
        CountDownLatch end = new CountDownLatch(1);
        mary.message("", () -> {
            played.add("fin");
            end.countDown();
        });
        mary.receipt(null, DeriAction.PLAY_TEXT, null, text("Première phrase assez longue"));
        mary.receipt(null, DeriAction.PLAY_TEXT, null, text("Seconde"));
        mary.receipt(null, DeriAction.PLAY_TEXT, null, text("Seconde"));
        mary.receipt(null, DeriAction.PLAY_TEXT, null, text("Troisième"));
        // This is checked while the first text still plays, and the second Seconde was not queued
        // twice.
        assertEquals(Arrays.asList("Seconde", "Troisième"), mary.messages);

        assertTrue(end.await(30, TimeUnit.SECONDS));
        // fin is logged once, after the last queued text, not after each one.
        assertEquals(Arrays.asList("Première phrase assez longue", "Seconde", "Troisième", "fin"), played);
        assertTrue(mary.messages.isEmpty());
    }

    @Test
    public void withoutAServerATextIsNotSpokenAndTheOutputIsFreeAgain() {
        MaryTTSOutput mary = new MaryTTSOutput(new IODCore(), "mary");
        // With no engine, receipt speaks nothing, leaves parle false, and has already run the
        // callback by the time it returns.
        mary.mary = null;
        CountDownLatch end = new CountDownLatch(1);
        mary.message("", end::countDown);

        mary.receipt(null, DeriAction.PLAY_TEXT, null, text("Bonjour"));

        assertFalse(mary.parle);
        assertEquals(0, end.getCount());
    }
}
