/*
 * Checks that Manifest.permission.C2D_MESSAGE carries the activitytrackerqa package prefix.
 */
package com.weltedex.activitytracker;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ManifestTest {
    @Test
    public void namesTheC2dMessagePermission() {
        assertEquals("com.weltedex.activitytrackerqa.permission.C2D_MESSAGE", Manifest.permission.C2D_MESSAGE);
    }
}
