// Part of the Paper API stand-in.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;

/** The console: has every permission, prints what it is sent and keeps it. */
public class ConsoleCommandSender implements CommandSender {

    private final List<String> messages = new ArrayList<>();

    @Override
    public void sendMessage(String message) {
        String text = ChatColor.stripColor(message);
        messages.add(text);
        System.out.println(text);
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    public List<String> getMessages() {
        return messages;
    }
}
