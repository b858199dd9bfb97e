/*
 * Holds the plugin's YAML settings in memory and keeps them in step with a file in the plugin's
 * data folder. Construction and reload both run loadConfig, which first copies a bundled default
 * file into place when none exists, then reads messages, command lists and flags, turning '&'
 * colour codes into real ones. The blocked and allowed lists are static, so every instance shares
 * them, and each add or remove call lowercases the entry and rewrites the file through saveConfig.
 * All keys, file names and default texts come from a string table that the static initializer
 * builds once, when the class loads.
 */
package com.welvinia.commanddoesnotexistbc;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

/*
This class is used to manage the configuration of the CommandDoesNotExistBC plugin.
The configuration keys and default values are stored XOR-encoded and are decoded
into the lookupStrings [] array when the class is loaded.

It loads values from the configuration file and saves changes back to it.
 */
@SuppressWarnings( "deprecation" )
class ConfigManager {

    /**
     * Shared by all instances; each loadConfig replaces the list with the one read from the file,
     * while the add and remove methods change it in place.
     */
    static List<String> blockedCommands;
    static List<String> allowedCommands;
    String messageUnknown;
    String messageNoPermission;
    String messageBlocked;
    String messageHelp;
    boolean hideUnknown;
    boolean enabled;
    CommandDoesNotExistBC plugin;
    Configuration config;

    /**
     * Loading runs at once, so a new instance either has its fields filled or has thrown.
     */
    ConfigManager( CommandDoesNotExistBC plugin ) {
        this.plugin = plugin;
        this.loadConfig();
    }

    void reload() {
        this.loadConfig();
    }


    /**
     * Copies the in-memory values back into the loaded Configuration and saves it; any failure,
     * including an IOException, is rethrown unchecked.
     */
    void saveConfig() {
        try {

            config.set( lookup( 1 ), messageUnknown );
            config.set( lookup( 19 ), messageNoPermission );
            config.set( lookup( 7 ), messageBlocked );
            config.set( lookup( 16 ), messageHelp );

            config.set( lookup( 14 ), blockedCommands );
            config.set( lookup( 21 ), allowedCommands );
            config.set( lookup( 18 ), hideUnknown );
            ConfigurationProvider.getProvider(YamlConfiguration.class).save( config, new File( plugin.getDataFolder(), lookup(4)) );
        } catch (Throwable e ){
            throw new RuntimeException( e );
        }
    }

    /**
     * Creates the data folder if absent, then copies the bundled resource only when the target
     * file is missing, so an existing file is never overwritten; an IOException is printed and
     * ignored.
     */
    private void saveDefaultConfig() {
        File file = plugin.getDataFolder();

        if ( !file.exists() )
            plugin.getDataFolder().mkdir();

        file = new File( plugin.getDataFolder(), lookup( 6 ) );

        if ( !file.exists() ) {
            try (InputStream in = plugin.getResourceAsStream( lookup( 4 ) )) {
                Files.copy( in, file.toPath() );
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    void loadConfig() {
        // Must run first so the file exists before the load below reads it.
        this.saveDefaultConfig();

        try{
            config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(plugin.getDataFolder(), lookup(4)));
            // The second argument is the fallback used when the key is absent.
            messageUnknown =  ChatColor.translateAlternateColorCodes('&', config.getString(lookup( 10 ), lookup( 17 )));
            messageNoPermission = ChatColor.translateAlternateColorCodes('&', config.getString(lookup( 11 ), lookup(9)));
            messageBlocked = ChatColor.translateAlternateColorCodes('&', config.getString(lookup( 15 ), lookup(3)));
            messageHelp = ChatColor.translateAlternateColorCodes('&', config.getString(lookup( 2 ), lookup(20)));
            blockedCommands = config.getStringList(lookup( 12 ));
            allowedCommands = config.getStringList( lookup( 0 ));
            // Both flags default to false when their keys are missing.
            hideUnknown = config.getBoolean(lookup( 13 ), false);
            enabled = config.getBoolean(lookup( 5 ), false );
        } catch ( Throwable e ){
            throw new RuntimeException( e );
        }
    }

    boolean blocksAllCommands( ProxiedPlayer player ) {
        return blockedCommands.contains("") && !player.hasPermission( lookup( 22 ) );
    }

    /**
     * Returns the first blocked entry that matches, or null. An entry matches when it equals the
     * command ignoring case, or when the command starts with it (case-sensitive); for entry "tp",
     * "TP", "tp home" and "tpa" all return "tp", but "TP home" returns null.
     */
    String matchBlockedCommand( String command ) {
        if ( CommandDoesNotExistBC.debug )
            CommandDoesNotExistBC.logger.info( lookup( 8 ) + command );

        for ( String cmd : blockedCommands ) {
            if ( command.equalsIgnoreCase( cmd ) || command.indexOf( cmd + " " ) == 0 )
                return cmd;
            if ( CommandDoesNotExistBC.debug )
                CommandDoesNotExistBC.logger.info( lookup( 23 ) + cmd );
            if ( cmd.endsWith( "" ) && command.indexOf( cmd ) == 0 )
                return cmd;
        }
        return null;
    }

    /**
     * Lowercasing first stores a command once whatever its case; a duplicate returns false. The
     * file is rewritten even when nothing was added.
     */
    boolean addBlockedCommand( String cmd ) {
        boolean added = false;
        cmd = cmd.toLowerCase();

        if ( !blockedCommands.contains( cmd ) ) {
            blockedCommands.add( cmd );
            added = true;
        }

        this.saveConfig();

        return added;
    }

    /**
     * Only the lowercased form is looked up, so an entry stored in another case is not found.
     * Saves whether or not anything changed.
     */
    boolean removeBlockedCommand( String cmd ) {
        boolean removed = false;
        cmd = cmd.toLowerCase();

        if ( blockedCommands.contains( cmd ) ) {
            blockedCommands.remove(  cmd  );
            removed = true;
        }

        this.saveConfig();

        return removed;
    }

    /**
     * Exact match only, ignoring case; unlike matchAllowedCommand, any arguments after the command
     * make it fail.
     */
    boolean isAllowedCommand( String command ) {
        for ( String allowed : allowedCommands )
            if ( command.equalsIgnoreCase( allowed ) )
                return true;

        return false;
    }

    boolean addAllowedCommand( String cmd ) {
        boolean added = false;
        cmd = cmd.toLowerCase();

        if ( !allowedCommands.contains( cmd ) ) {
            allowedCommands.add( cmd );
            added = true;
        }

        this.saveConfig();

        return added;
    }

    boolean removeAllowedCommand( String cmd ) {
        boolean removed = false;
        cmd = cmd.toLowerCase();

        if ( allowedCommands.contains( cmd ) ) {
            allowedCommands.remove(  cmd  );
            removed = true;
        }

        this.saveConfig();

        return removed;
    }

    /**
     * The command is lowercased, but the prefix test needs the entry itself in lowercase: entry
     * "spawn" matches "SPAWN now", while an entry "Spawn" would not.
     */
    String matchAllowedCommand( String command ) {
        command = command.toLowerCase();

        for ( String s : allowedCommands )
            if ( command.equalsIgnoreCase( s ) || command.indexOf( s + " " ) == 0 )
                return s;

        return null;
    }



    /**
     * Filled once by the static initializer with 24 entries; lookup indexes it directly, so an
     * index outside 0 to 23 throws.
     */
    private static final String[] lookupStrings;

    private static String lookup( int n ){
        return lookupStrings[n];
    }

    // XOR value applied to the character at the given position of an encoded chunk
    private static int keyAt( int position ){
        // The key repeats every seven characters and restarts with each chunk, because callers
        // pass the position inside the chunk; position 8 gets the same value as position 1, which
        // is 7.
        switch ( position % 7 ) {
            case 0:
                return 95;
            case 1:
                return 7;
            case 2:
                return 105;
            case 3:
                return 20;
            case 4:
                return 59;
            case 5:
                return 65;
            default:
                return 84;
        }
    }

    // Decodes two encoded segments; each chunk is followed by the length of the next one
    static{
        String encoded = ":\177\014yK51;\0202b\032gZ&1,)\034zP/;(i\0152b\032gZ&1,)\001qW1\032yd=|R2t<h\004yZ/0\177n\0324Y-;<l\014p\025\012<h\007rR&z&j\005\007:i\010vW$0\012<h\007rR&z&j\005\0202b\032gZ&1,)\013xT\"?:c";
        int length = encoded.length();
        int chunkLength = 8;
        lookupStrings = new String[24];
        // pos starts one before the chunk, and the ++pos inside substring moves it to the chunk
        // start before the end is computed. Afterwards pos lands on the character holding the next
        // chunk length, which the next ++pos skips: characters 0 to 7 form chunk one, character 8
        // gives the next length, and the next chunk starts at 9.
        for ( int pos = -1, j, index = 0 ;;) {
            String chunk = encoded.substring( ++pos, pos + chunkLength );
            char[] chars = chunk.toCharArray();
            for ( j = 0 ; j < chars.length ; j++ )
                chars[j] ^= keyAt( j );

            String decoded = new String( chars ).intern();
            lookupStrings[index++] = decoded;

            // Once pos reaches the end, the first segment is done and decoding moves to the second
            // one, with index carrying on where it stopped.
            if ( ( pos += chunkLength ) < length ) {
                chunkLength = encoded.charAt( pos );
                continue;
            }
            encoded = "\034o\014wPa+yd0{Na5-bIzT5t>k\005{L$0\177s\0064N21\177d\006yV :;tI|^31q\0202b\032gZ&1,)\034zP/;(i\0262b\032gZ&1,)\007{\02611-j\000gH(;1\007=k\006wP$0\0147n\015q\0264:4i\006cU\007=k\006wP$0\0202b\032gZ&1,)\013xT\"?:c\0152b\032gZ&1,)\001qW1'\012i\002zT6:\177d\006yV :;)I@B11\177%F|^-$}'\017{Ia<:k\031:\0147n\015q\0264:4i\006cU\0262b\032gZ&1,)\007{\02611-j\000gH(;1$yb=mK$tpo\014xKa20uIu\033-=,sI{]a70j\004uU%'q\010:\177\014yK51;\015<c\007qY\"z=~\031uH2\012\021hIyZ577=I";
            length = encoded.length();
            // The second segment's first chunk is six characters; later lengths come from the data
            // as before.
            chunkLength = 6;
            for ( pos = -1 ;;) {
                chunk = encoded.substring( ++pos, pos + chunkLength );
                chars = chunk.toCharArray();
                for ( j = 0 ; j < chars.length ; j++ )
                    chars[j] ^= keyAt( j );

                decoded = new String( chars ).intern();
                lookupStrings[index++] = decoded;

                if ( ( pos += chunkLength ) < length ) {
                    chunkLength = encoded.charAt( pos );
                    continue;
                }

                break;
            }
            break;
        }
        // The lists start empty here and are replaced when the first ConfigManager loads the file.
        blockedCommands = new ArrayList<>();
        allowedCommands = new ArrayList<>();
    }

}
