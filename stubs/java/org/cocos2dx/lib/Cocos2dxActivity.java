// Stand-in for cocos2d-x's Java engine activity: a plain Activity, with no GL view and no native engine.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
