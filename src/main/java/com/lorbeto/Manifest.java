package com.lorbeto;

/**
 * The <code>Manifest</code> class holds the permission names used by the library.
 */
public final class Manifest {
    
    /**
     * The lowercase nested class makes the name read as Manifest.permission.C2D_MESSAGE.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.lorbeto.sample.permission.C2D_MESSAGE";
    }
}
