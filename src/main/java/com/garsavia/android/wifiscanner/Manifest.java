/*
 * Declares one permission name as a string constant nested in a permission class.
 */
package com.garsavia.android.wifiscanner;

public final class Manifest {

    
    public static final class permission {
        public static final String C2D_MESSAGE = "com.example.android.wifiscanner.permission.C2D_MESSAGE";
    }
}
