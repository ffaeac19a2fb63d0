// Stand-in for Bukkit's ChatColor: the colours the plug-ins use.
package org.bukkit;

public enum ChatColor {
    DARK_GREEN('2'), GREEN('a'), RED('c');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    /** Drops the colour codes, as a console without colours shows a message. */
    public static String stripColor(String message) {
        return message.replaceAll("\u00a7.", "");
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
