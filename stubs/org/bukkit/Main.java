// Part of the Paper API stand-in.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/** The console start: runs the stand-in server with the plugin and reads console commands, one a line. */
public final class Main {

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        server.enablePlugin(new File("target/server/plugins/LockedMace"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.isBlank()) continue;
            if (!server.dispatchCommand(server.getConsoleSender(), line.replaceFirst("^/", ""))) {
                System.out.println("Unknown command: " + line);
            }
        }
        server.shutdown();
    }
}
