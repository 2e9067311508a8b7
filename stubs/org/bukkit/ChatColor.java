/* Stand-in for the Paper API (not Paper): the colour codes the plug-in sends. */
package org.bukkit;

public enum ChatColor {
    GREEN('a'), AQUA('b'), YELLOW('e'), WHITE('f'), GOLD('6'), GRAY('7');

    private final char code;

    ChatColor(char code) { this.code = code; }

    @Override public String toString() { return "\u00a7" + code; }

    public static String stripColor(String s) { return s == null ? null : s.replaceAll("(?i)\u00a7[0-9a-fk-or]", ""); }
}
