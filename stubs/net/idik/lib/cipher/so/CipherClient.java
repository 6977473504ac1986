// Stand-in for the class that the cipher.so build plug-in generates, which no registry here serves.
// It returns this build's own key parts, from which AesCrypto derives the key of the remote files.
package net.idik.lib.cipher.so;

public final class CipherClient {

    public static String salfkd() {
        return "acremote-standin-salt";
    }

    public static String usefsn() {
        return "acremote-standin-use";
    }

    public static String pasfbj() {
        return "acremote-standin-pass";
    }
}
