// Stand-in for Unity's engine class com.unity3d.player.UnityPlayerActivity, which Unity brings at run
// time: a plain Activity so that the plugin compiles and runs. It is left out of the plugin jar.
package com.unity3d.player;

import android.app.Activity;

/**
 * Unity's class creates and shows its player view; this one adds nothing to Activity.
 */
public class UnityPlayerActivity extends Activity {
}
