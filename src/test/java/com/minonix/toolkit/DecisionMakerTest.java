/*
 * Runs two DecisionMaker classes, one in this package and one in the decision subpackage, through
 * the same checks by adapting each decide method to the local Tree interface. Trees come from the
 * test asset, or from a file copied out of it. Naming a missing asset does not fail construction;
 * the failure comes later, from decide.
 */
package com.minonix.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Both decision makers, from an asset and from a file, on the tree in
 * src/test/assets/decision_tree.json.
 */
@RunWith(RobolectricTestRunner.class)
public class DecisionMakerTest {

    /**
     * The shape common to both decide methods, so a method reference to either can be passed to
     * checkRules.
     */
    private interface Tree {
        Object decide(Map<String, Object> state);
    }

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Takes alternating keys and values: ("awake", true) gives {awake=true}. An odd count throws
     * ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
     */
    private static Map<String, Object> state(Object... pairs) {
        Map<String, Object> state = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            state.put((String) pairs[i], pairs[i + 1]);
        }
        return state;
    }

    private File treeFile() throws Exception {
        File file = new File(context.getFilesDir(), "tree.json");
        // Files.copy is given no replace option, so the call fails if tree.json already exists in
        // the files directory.
        try (InputStream in = context.getAssets().open("decision_tree.json")) {
            Files.copy(in, file.toPath());
        }
        return file;
    }

    /**
     * The rules every tree follows: the first matching branch wins, a missing state key takes its
     * type's default, a float matches the tree's decimal, and no match gives null.
     */
    private static void checkRules(Tree tree) {
        assertEquals("dance", tree.decide(state("awake", true, "mood", "happy")));
        assertEquals("idle", tree.decide(state("awake", true)));
        // An empty state uses every type's default and still finds a branch.
        assertEquals("charge", tree.decide(state()));
        // A mood the tree does not name matches nothing, so decide returns null rather than a
        // fallback.
        assertNull(tree.decide(state("awake", true, "mood", "sad")));
        // With battery 80, a speed of 0.5f leads to "walk"; without speed the same state leads to
        // "rest".
        assertEquals("walk", tree.decide(state("awake", false, "battery", 80, "speed", 0.5f)));
        assertEquals("rest", tree.decide(state("awake", false, "battery", 80)));
    }

    @Test
    public void decidesFromAssetAndFile() throws Exception {
        final DecisionMaker fromAsset = new DecisionMaker(context, "decision_tree.json");
        checkRules(fromAsset::decide);
        final com.minonix.toolkit.decision.DecisionMaker otherFromAsset =
                new com.minonix.toolkit.decision.DecisionMaker(context, "decision_tree.json");
        checkRules(otherFromAsset::decide);
        final com.minonix.toolkit.decision.DecisionMaker fromFile =
                new com.minonix.toolkit.decision.DecisionMaker(treeFile().getPath());
        // Only the subpackage class loads from a path; one case shows it reads the same tree.
        assertEquals("dance", fromFile.decide(state("awake", true, "mood", "happy")));
    }

    @Test
    public void uninitialisedTreeThrows() {
        Tree[] trees = {
                new DecisionMaker(context, "missing.json")::decide,
                new com.minonix.toolkit.decision.DecisionMaker(context, "missing.json")::decide};
        for (Tree tree : trees) {
            try {
                tree.decide(state());
                fail("an uninitialised tree decided");
            } catch (RuntimeException expected) {
                // The message is compared exactly, full stop included, for both classes.
                assertEquals("the tree is not initialized.", expected.getMessage());
            }
        }
    }
}
