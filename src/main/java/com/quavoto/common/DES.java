/*
 * Encrypts UTF-8 text to Base64 ciphertext and decrypts it back, with DES in CBC mode under one
 * key fixed at construction. Both directions go through cipher, which builds and initialises a new
 * Cipher on each call, so calls share no cipher state.
 */
package com.quavoto.common;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES (CBC, PKCS5 padding, the key as its IV): UTF-8 text in, Base64 text out.
 */
public class DES {
	/**
	 * These UTF-8 bytes serve as both the DES key and the IV. DESKeySpec reads only the first 8
	 * bytes and rejects a key shorter than 8 bytes when cipher runs, so any bytes past the eighth
	 * have no effect.
	 */
	private final byte[] key;

	public DES(String key) {
		this.key = key.getBytes(StandardCharsets.UTF_8);
	}

	public String encrypt(String message) throws Exception {
		return Base64.getEncoder().encodeToString(
				cipher(Cipher.ENCRYPT_MODE).doFinal(message.getBytes(StandardCharsets.UTF_8)));
	}

	public String decrypt(String message) throws Exception {
		// Input that is not valid Base64 fails in the decoder before any decryption happens.
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(message)),
				StandardCharsets.UTF_8);
	}

	private Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		// The IV is the same first 8 key bytes, so a message encrypted under one key always
		// decrypts with that key alone; no IV travels with the ciphertext.
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)),
				new IvParameterSpec(key, 0, 8));
		return cipher;
	}
}
