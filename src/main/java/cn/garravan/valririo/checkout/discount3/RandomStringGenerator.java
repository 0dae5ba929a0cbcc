/*
 * Builds strings of a requested length, picking each character uniformly from the alphabet given
 * at construction with java.util.Random.
 */
package cn.garravan.valririo.checkout.discount3;

import java.util.Random;

public class RandomStringGenerator {
    private final Random random = new Random();
    private char[] alphabet;

    public RandomStringGenerator(String alphabet) {
        this.alphabet = new char[alphabet.length()];
        for (int i = 0; i < alphabet.length(); i++) {
            this.alphabet[i] = alphabet.charAt(i);
        }
    }

    public String randomString(int length) {
        char[] buffer = new char[length];
        for (int i = 0; i < length; i++) {
            // An empty alphabet makes nextInt throw for any length above zero.
            buffer[i] = this.alphabet[this.random.nextInt(this.alphabet.length)];
        }
        return new String(buffer);
    }
}
