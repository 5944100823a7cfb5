// Stand-in for the Cocos2d-x engine's game activity: a plain Activity that a game extends.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
