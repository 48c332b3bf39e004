package com.evtetra.jogodosparesacessivel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The launcher's part: starts AutoRun as a launch does and prints what it handed to Run.
// Not a test; run it with `mvn -q test -Dtest=Launch`.
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void launch() {
		AutoRun activity = Robolectric.buildActivity(AutoRun.class).create().start().resume().get();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Null means AutoRun started nothing, for example when it shows the storage dialog
		// instead.
		System.out.println("started: " + (intent == null ? "nothing" : intent.getComponent().getClassName()));
		if (intent != null) {
			Bundle data = intent.getBundleExtra("com.mintoris.basic.EXECUTABLE");
			// Bundle keys have no fixed order, so sorting keeps the printout the same between
			// runs.
			for (String key : new TreeSet<String>(data.keySet())) {
				Object value = data.get(key);
				// String arrays such as icode print one indented element per line.
				if (value instanceof String[]) {
					System.out.println(key + ":");
					for (String line : (String[]) value) System.out.println("  " + line);
				} else {
					System.out.println(key + " = " + value);
				}
			}
		}
		System.out.println("AutoRun finished: " + activity.isFinishing());
	}
}
