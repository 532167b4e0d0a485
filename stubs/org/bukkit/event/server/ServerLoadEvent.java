// Stand-in for Paper's org.bukkit.event.server.ServerLoadEvent: the server has loaded its plug-ins and worlds.
package org.bukkit.event.server;

public class ServerLoadEvent {
}
