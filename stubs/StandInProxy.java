/*
Stand-in for the BungeeCord proxy, which no registry serves: it does the proxy's part and no more.
It loads every jar in ./plugins with the API's own PluginManager, then reads lines from standard input:
a line that starts with / is chat typed by one player (name and permissions from the command line),
any other line is a console command. Every message sent to the player or the console is printed
with the receiver's name.
 */
import static org.mockito.Mockito.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.plugin.PluginManager;

public class StandInProxy {

    public static void main( String[] args ) throws Exception {
        ProxyServer proxy = mock( ProxyServer.class );
        when( proxy.getLogger() ).thenReturn( Logger.getLogger( "Proxy" ) );
        when( proxy.getPluginsFolder() ).thenReturn( new File( "plugins" ) );
        // Disabled commands are always an empty list here, whereas BungeeCord takes them from its
        // configuration.
        when( proxy.getDisabledCommands() ).thenReturn( Collections.emptyList() );
        when( proxy.getConfig() ).thenReturn( mock( ProxyConfig.class ) );
        ProxyServer.setInstance( proxy );

        PluginManager plugins = new PluginManager( proxy );
        when( proxy.getPluginManager() ).thenReturn( plugins );
        plugins.detectPlugins( proxy.getPluginsFolder() );
        plugins.loadPlugins();
        plugins.enablePlugins();

        CommandSender console = sender( CommandSender.class, "CONSOLE", null );
        ProxiedPlayer player = sender( ProxiedPlayer.class, args[0], Arrays.asList( args ).subList( 1, args.length ) );

        BufferedReader in = new BufferedReader( new InputStreamReader( System.in ) );
        for ( String line; ( line = in.readLine() ) != null; ) {
            if ( !line.startsWith( "/" ) ) {
                plugins.dispatchCommand( console, line );
                continue;
            }
            // The receiver is null here, where BungeeCord passes the player's server connection. A
            // chat that is neither cancelled nor a proxy command is only printed, never sent to a
            // server.
            ChatEvent event = plugins.callEvent( new ChatEvent( player, null, line ) );
            if ( event.isCancelled() )
                continue;
            if ( event.isProxyCommand() )
                plugins.dispatchCommand( player, line.substring( 1 ) );
            else
                System.out.println( "[server] " + player.getName() + " passed on: " + line );
        }
    }

    // A sender that holds the given permissions, or all of them where there is no list, and prints what it is sent
    private static <T extends CommandSender> T sender( Class<T> type, String name, List<String> permissions ) {
        return mock( type, invocation -> {
            switch ( invocation.getMethod().getName() ) {
                case "getName":
                    return name;
                case "hasPermission":
                    return permissions == null || permissions.contains( invocation.getArgument( 0 ) );
                case "sendMessage":
                    System.out.println( "[" + name + "] " + ChatColor.stripColor( invocation.getArgument( 0 ).toString() ) );
                    return null;
                default:
                    return RETURNS_DEFAULTS.answer( invocation );
            }
        } );
    }
}
