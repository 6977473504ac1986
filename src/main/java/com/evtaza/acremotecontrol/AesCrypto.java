/*
 * Encrypts and decrypts byte arrays with AES, deriving the key again on every call. The key comes
 * from the three CipherClient strings, hashed with SHA-1 and cut to 16 bytes, giving an AES-128
 * key. RemoteLoader decrypts remote files with it and Activity_EditName encrypts them before
 * saving, so both depend on this one derivation. Both public methods print any error and return
 * null rather than throw.
 */
package com.evtaza.acremotecontrol;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import net.idik.lib.cipher.so.CipherClient;

public final class AesCrypto {

    /**
     * The three values are joined in this order and encoded with the platform default charset;
     * changing the order or charset gives a different key, and files already written would no
     * longer decrypt.
     */
    private static byte[] deriveKey() {
        byte[] bytes = (String.valueOf(CipherClient.salfkd()) +
                String.valueOf(CipherClient.usefsn()) +
                String.valueOf(CipherClient.pasfbj())).getBytes();
        SecretKeySpec keySpec = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            bytes = digest.digest(bytes);
            // SHA-1 yields 20 bytes; keeping the first 16 gives a valid AES-128 key length.
            bytes = Arrays.copyOf(bytes, 16);
            keySpec = new SecretKeySpec(bytes, "AES");
        }catch (Exception e) {e.printStackTrace();}
        return keySpec.getEncoded();
    }

    public static byte[] encrypt(byte[] input) {
        SecretKeySpec secretKey = new SecretKeySpec(deriveKey(), "AES");
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            return cipher.doFinal(input);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every caught failure ends here with null, so callers must check the result.
        return null;
    }

    public static byte[] decrypt(byte[] input) {
        SecretKeySpec secretKey = new SecretKeySpec(deriveKey(), "AES");
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return cipher.doFinal(input);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
