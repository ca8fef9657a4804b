/*
 * Holds one permission-name string constant so code can use it at compile time.
 */
package brareto.towerdefense.realmdefense.td.empirewarriors.kingdomrush.wilddefense;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "brareto.towerdefense.realmdefense.td.empirewarriors.kingdomrush.wilddefense.permission.C2D_MESSAGE";
    }
}
