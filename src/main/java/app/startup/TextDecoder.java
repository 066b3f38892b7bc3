package app.startup;

/**
 * Takes what a file's own decode helper returned; the strings stay as they are.
 */
public final class TextDecoder {
    public static String decodePart(String text) {
        return text;
    }

    public static String decode(String text) {
        return decodePart(text);
    }

    public static String decrypt(String text) {
        return decodePart(text);
    }
}
