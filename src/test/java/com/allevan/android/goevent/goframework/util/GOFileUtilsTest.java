/*
 * Checks GOFileUtils.deleteHierarchy on the resources folder, using a nested folder that holds one
 * file.
 */
package com.allevan.android.goevent.goframework.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GOFileUtilsTest {

    @Test
    public void deleteHierarchyEmptiesTheFolderAndKeepsItUnlessAsked() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File root = GOFileUtils.getResourcesDir(context);
        File sub = new File(root, "Maps/tiles");
        assertTrue(sub.mkdirs());
        try (FileWriter writer = new FileWriter(new File(sub, "0_0.png"))) {
            writer.write("x");
        }

        // With one argument, everything inside is removed but root itself stays a directory.
        assertTrue(GOFileUtils.deleteHierarchy(root));
        assertTrue(root.isDirectory());
        assertFalse(new File(root, "Maps").exists());

        // Passing true removes root as well.
        assertTrue(GOFileUtils.deleteHierarchy(root, true));
        assertFalse(root.exists());
        // A path that does not exist makes the call return false.
        assertFalse(GOFileUtils.deleteHierarchy(new File(root, "missing")));
    }
}
