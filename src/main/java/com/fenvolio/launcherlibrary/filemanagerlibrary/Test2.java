/*
 * An Activity subclass that adds no members, so it acts exactly like a bare Activity.
 */
package com.fenvolio.launcherlibrary.filemanagerlibrary;

import android.app.Activity;

public class Test2 extends Activity {
}
