// Stand-in for Facebook's LoginManager under its obfuscated name: the singleton and logout.
package y2;

import facebooklogin.FacebookLoginClient;

public class d0_2 extends FacebookLoginClient {
    private static final d0_2 instance = new d0_2();

    public static d0_2 i() { return instance; }
    public void m() { current = null; }
}
