// Stand-in for the BASIC runtime's interpreter activity, which runs the program bundle that
// AutoRun hands it. The interpreter itself is not rebuilt here: this only lets AutoRun start it.
package com.mintoris.basiccore;

import android.app.Activity;

public class Run extends Activity {
	public static void reset() {
	}
}
