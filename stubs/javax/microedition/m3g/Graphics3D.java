// Stand-in for JSR 184 (Mobile 3D Graphics), which no registry serves; not a renderer: only what the game calls.
package javax.microedition.m3g;

public class Graphics3D {
    private static final Graphics3D instance = new Graphics3D();

    public static Graphics3D getInstance() {
        return instance;
    }
}
