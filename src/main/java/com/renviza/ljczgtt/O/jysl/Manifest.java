/*
 * Exposes one permission name string as a constant inside the nested permission class.
 */
package com.renviza.ljczgtt.O.jysl;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.quanenex.game.dkmtest.portrait.permission.MIPUSH_RECEIVE";
    }
}
