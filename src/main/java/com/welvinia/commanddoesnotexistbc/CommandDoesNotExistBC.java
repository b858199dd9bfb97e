/*
 * Checks each command a player types at the proxy against the configuration. onEnable builds the
 * ConfigManager, registers /cdnebc, and registers this class as its own listener. onChat lets an
 * allowed command through, refuses every command when the configuration blocks all for that
 * player, and otherwise cancels a blocked one. The static logger is set only in onEnable.
 */
package com.welvinia.commanddoesnotexistbc;

import java.util.logging.Logger;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.event.EventHandler;

/*
The plugin's main class: loads the configuration, registers the /cdnebc command
and blocks or hides the commands that players type.
 */
@SuppressWarnings( "deprecation" )
public class CommandDoesNotExistBC extends Plugin implements Listener {

    static boolean debug;
    static Logger logger;
    ConfigManager configManager;

    @Override
    public void onEnable() {
        logger = this.getLogger();
        this.configManager = new ConfigManager( this );
        this.getProxy().getPluginManager().registerCommand( this, new WordListCommand( this ) );
        this.getProxy().getPluginManager().registerListener( this, this );
    }

    @EventHandler
    public void onChat( ChatEvent event ) {
        // Only player commands are checked; console senders, plain chat and a disabled
        // configuration are left alone.
        if ( !this.configManager.enabled || !event.isCommand() || !( event.getSender() instanceof ProxiedPlayer ) )
            return;

        ProxiedPlayer player = (ProxiedPlayer) event.getSender();
        // Drops the leading slash and lowercases, so "/Plugins X" is matched as "plugins x".
        String command = event.getMessage().substring( 1 ).toLowerCase();

        // An allowed match returns before both blocking checks, so it wins even over the
        // block-everything case.
        if ( this.configManager.matchAllowedCommand( command ) != null )
            return;

        // This comes before the blocked list, so its no-permission reply takes precedence over the
        // blocked or unknown one.
        if ( this.configManager.blocksAllCommands( player ) ) {
            event.setCancelled( true );
            player.sendMessage( this.configManager.messageNoPermission );
        } else if ( this.configManager.matchBlockedCommand( command ) != null ) {
            event.setCancelled( true );
            player.sendMessage( this.configManager.hideUnknown ? this.configManager.messageUnknown : this.configManager.messageBlocked );
        }
    }
}
