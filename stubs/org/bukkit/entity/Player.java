// Part of the Paper API stand-in.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/** A player: keeps the messages and titles it receives and prints them; has lockedmace.admin when op. */
public class Player extends HumanEntity implements CommandSender {

    private final List<String> messages = new ArrayList<>();
    private final Map<PotionEffectType, PotionEffect> potionEffects = new HashMap<>();
    private boolean op;
    private Block targetBlock;

    public Player(String name, Location location) {
        super(name, location);
    }

    public boolean isOnline() {
        return Bukkit.getOnlinePlayers().contains(this);
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean hasPermission(String name) {
        // Every permission equals op here; Bukkit resolves each through its defaults and
        // attachments.
        return op;
    }

    @Override
    public void sendMessage(String message) {
        String text = ChatColor.stripColor(message);
        messages.add(text);
        System.out.println("[to " + getName() + "] " + text);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        sendMessage(title + " / " + subtitle);
    }

    public List<String> getMessages() {
        return messages;
    }

    /**
     * Sends nothing, unlike Bukkit.
     */
    public void sendActionBar(String message) {
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    public void stopSound(Sound sound) {
    }

    public void updateInventory() {
    }

    /** The host's part: the block this player looks at. */
    public void lookAt(Block block) {
        targetBlock = block;
    }

    public Block getTargetBlockExact(int maxDistance) {
        if (targetBlock == null) return null;
        // Distance runs to the block's corner with no ray trace; Bukkit traces the line of sight.
        return targetBlock.getLocation().distanceSquared(getLocation()) <= maxDistance * maxDistance ? targetBlock : null;
    }

    public boolean addPotionEffect(PotionEffect effect) {
        potionEffects.put(effect.getType(), effect);
        return true;
    }

    public boolean hasPotionEffect(PotionEffectType type) {
        return potionEffects.containsKey(type);
    }
}
