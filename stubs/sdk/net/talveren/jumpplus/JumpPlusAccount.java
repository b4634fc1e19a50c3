// Stand-in for the JumpPlus account (a sign-in service of another app): nobody is signed in
// unless a test signs in with setSignedIn.
package net.talveren.jumpplus;

public final class JumpPlusAccount {

    private static boolean sSignedIn;
    private static String sDataId;

    private JumpPlusAccount() {
    }

    /** Test hook. */
    public static void setSignedIn(boolean signedIn, String dataId) {
        sSignedIn = signedIn;
        sDataId = dataId;
    }

    public static boolean isSignedIn() {
        return sSignedIn;
    }

    /** The signed-in account's purchase data id, null when signed out. */
    public static String getDataId() {
        return sSignedIn ? sDataId : null;
    }
}
