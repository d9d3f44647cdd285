package unnamed;

import android.content.Context;

/**
 * Stand-in for outside start-up code that MainActivity.onCreate calls; what it does can't be
 * known here, so it does nothing and lets onCreate run.
 */
public class Bootstrap {

	public static void initialize(Context context) {
	}
}
