// Stand-in for WorldGuard's DefaultDomain: a set of player names.
package com.sk89q.worldguard.domains;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Names keep their case here; WorldGuard's domain lower-cases them.
 */
public class DefaultDomain {
    private final Set<String> players = new LinkedHashSet<>();

    public void addPlayer(String name) {
        players.add(name);
    }

    public void removePlayer(String name) {
        players.remove(name);
    }

    public boolean contains(String name) {
        return players.contains(name);
    }

    public List<String> getPlayers() {
        return new ArrayList<>(players);
    }
}
