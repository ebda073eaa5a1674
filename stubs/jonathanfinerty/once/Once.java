/*
 * Stand-in for Once: initialise opens the store where the app's one-time actions are kept.
 */
package jonathanfinerty.once;

import android.content.Context;
import android.content.SharedPreferences;

public class Once {

    private static SharedPreferences store;

    public static void initialise(Context context) {
        // Only the store is opened; Once also loads its saved tags here.
        store = context.getSharedPreferences("once", Context.MODE_PRIVATE);
    }
}
