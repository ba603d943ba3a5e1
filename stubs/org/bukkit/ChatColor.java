// Part of the Paper API stand-in.
package org.bukkit;

public enum ChatColor {
    DARK_PURPLE('5'), GRAY('7'), DARK_GRAY('8'), LIGHT_PURPLE('d'), WHITE('f');

    private static final String CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx";
    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        char[] chars = textToTranslate.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == altColorChar && CODES.indexOf(chars[i + 1]) >= 0) {
                chars[i] = '\u00a7';
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }

    public static String stripColor(String input) {
        // Strips lowercase codes only; Bukkit strips either case and returns null for null input.
        return input.replaceAll("\u00a7[0-9a-fk-orx]", "");
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
