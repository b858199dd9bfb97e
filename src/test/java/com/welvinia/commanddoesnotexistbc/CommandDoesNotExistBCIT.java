package com.welvinia.commanddoesnotexistbc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/*
Starts the built jar in the stand-in proxy (stubs/), types console lines and one player's chat,
and reads what comes back and what config.yml holds.
 */
@Timeout( value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD )
class CommandDoesNotExistBCIT {

    /**
     * A new empty directory per test; it is the process's working directory, so plugins/ and
     * config.yml are per test.
     */
    @TempDir
    Path dir;
    /**
     * proxy and output are set by start and must exist before type is called.
     */
    Process proxy;
    BufferedReader output;

    private Path config() {
        return this.dir.resolve( "plugins/CommandDoesNotExistBC/config.yml" );
    }

    /**
     * Written before start, the plugin loads this file instead of writing its default one. Written
     * after start, it is read only on a reload.
     */
    private void configure( String yaml ) throws IOException {
        Files.createDirectories( this.config().getParent() );
        Files.writeString( this.config(), yaml );
    }

    // Starts the stand-in with a player of the given name and permissions, and waits until the plugin is enabled
    private void start( String... player ) throws IOException {
        // The packaged jar must already exist under target. Because the directory is fresh, the
        // copy never meets an existing file.
        Files.createDirectories( this.dir.resolve( "plugins" ) );
        Files.copy( Paths.get( "target/CommandDoesNotExistBC.jar" ), this.dir.resolve( "plugins/CommandDoesNotExistBC.jar" ) );
        // test-classes holds the compiled StandInProxy, and classpath.txt lists the dependencies.
        // They are joined with ':', the separator Java uses on Unix-like systems.
        String classPath = Paths.get( "target/test-classes" ).toAbsolutePath() + ":" + Files.readString( Paths.get( "target/classpath.txt" ) );
        // Runs with the same Java installation as the tests. The extra arguments are the player's
        // name followed by the permissions.
        List<String> command = new ArrayList<>( Arrays.asList( Paths.get( System.getProperty( "java.home" ), "bin", "java" ).toString(), "-cp", classPath, "StandInProxy" ) );
        command.addAll( Arrays.asList( player ) );
        // Merging stderr matters because java.util.logging's console handler writes there, and the
        // plugin's log lines must show up in output.
        this.proxy = new ProcessBuilder( command ).directory( this.dir.toFile() ).redirectErrorStream( true ).start();
        this.output = new BufferedReader( new InputStreamReader( this.proxy.getInputStream() ) );
        while ( !this.output.readLine().contains( "Enabled plugin CommandDoesNotExistBC" ) );
    }

    // Types the lines, ends the input and returns all that the stand-in printed after the start
    private String type( String... lines ) throws Exception {
        try ( Writer in = this.proxy.outputWriter() ) {
            in.write( String.join( "\n", lines ) + "\n" );
        }
        // lines() reads until end of stream, which comes only after every typed line has run, so
        // nothing is missed.
        String printed = this.output.lines().collect( Collectors.joining( "\n" ) );
        this.proxy.waitFor();
        return printed;
    }

    @Test
    void startsWritesDefaultConfigAndAnswers() throws Exception {
        this.start( "Steve" );
        // With no config.yml written beforehand, the plugin must write its bundled default
        // unchanged.
        String out = this.type( "cdnebc list" );
        assertEquals( Files.readString( Paths.get( "src/main/resources/config.yml" ) ), Files.readString( this.config() ) );
        assertTrue( out.contains( "[CONSOLE] ----- Blocked commands -----" ) && out.contains( "[CONSOLE] ----- Allowed commands -----" ), out );
    }

    @Test
    void helpShowsTheLinesTheSenderMayUse() throws Exception {
        this.start( "Steve" );
        // A name without permissions gives an empty list, so Steve holds none, while the console
        // holds every permission. A bare "cdnebc" must print the same help as "cdnebc help".
        String out = this.type( "cdnebc", "cdnebc help", "/cdnebc help" );
        // Splitting with limit -1 keeps trailing pieces, so pieces minus one is the number of
        // matches. Two help listings give three pieces.
        assertEquals( 2, out.split( "\\[CONSOLE] /cdnebc reload - reload config.yml", -1 ).length - 1, out );
        assertTrue( out.contains( "[CONSOLE] /cdnebc add <command>... - block commands (write _ for a space inside a command)" ), out );
        assertTrue( out.contains( "[Steve] Usage: /cdnebc <subcommand> [command...]" ), out );
        // Steve holds no permission, so he gets the usage line only and no subcommand lines.
        assertFalse( out.contains( "[Steve] /cdnebc" ), out );
    }

    @Test
    void addBlocksCommandsOnceWithUnderscoreAsSpace() throws Exception {
        this.start( "Steve" );
        // An underscore becomes a space in the stored command, and adding an entry twice is
        // refused the second time.
        String out = this.type( "cdnebc add foo gamemode_creative", "cdnebc add foo" );
        assertTrue( out.contains( "[CONSOLE] Added foo to the blocked commands." ), out );
        assertTrue( out.contains( "[CONSOLE] Added gamemode creative to the blocked commands." ), out );
        assertTrue( out.contains( "[CONSOLE] Command foo is already blocked." ), out );
        // Entries are kept in the order added and written back as a YAML block list.
        assertTrue( Files.readString( this.config() ).contains( "blocked:\n- foo\n- gamemode creative\n" ) );
    }

    @Test
    void removeUnblocksOnlyBlockedCommands() throws Exception {
        // A flow-style list here is rewritten in block style once the plugin saves.
        this.configure( "enabled: true\nblocked: [foo, bar]\n" );
        this.start( "Steve" );
        String out = this.type( "cdnebc remove foo", "cdnebc remove nothing" );
        assertTrue( out.contains( "[CONSOLE] Removed foo from the blocked commands." ), out );
        assertTrue( out.contains( "[CONSOLE] Command nothing is not blocked." ), out );
        assertTrue( Files.readString( this.config() ).contains( "blocked:\n- bar\n" ) );
    }

    @Test
    void addallowedAllowsCommandsOnce() throws Exception {
        this.start( "Steve" );
        String out = this.type( "cdnebc addallowed baz", "cdnebc addallowed baz" );
        assertTrue( out.contains( "[CONSOLE] Added baz to the allowed commands." ), out );
        assertTrue( out.contains( "[CONSOLE] Command baz is already allowed." ), out );
        // The allowed list is stored under the key exempted.
        assertTrue( Files.readString( this.config() ).contains( "exempted:\n- baz\n" ) );
    }

    @Test
    void removeallowedTakesOnlyAllowedCommandsOff() throws Exception {
        this.configure( "enabled: true\nexempted: [baz]\n" );
        this.start( "Steve" );
        String out = this.type( "cdnebc removeallowed baz", "cdnebc removeallowed baz" );
        assertTrue( out.contains( "[CONSOLE] Removed baz from the allowed commands." ), out );
        assertTrue( out.contains( "[CONSOLE] Command baz is not allowed." ), out );
        // Removing the last entry writes an empty flow list rather than deleting the key.
        assertTrue( Files.readString( this.config() ).contains( "exempted: []" ) );
    }

    @Test
    void reloadReadsHandEditedConfigAndListShowsIt() throws Exception {
        this.start( "Steve" );
        // Writing after start means the plugin began with the default config, so only the reload
        // can show these entries.
        this.configure( "enabled: true\nblocked: [foo, bar]\nexempted: [baz]\n" );
        String out = this.type( "cdnebc reload", "cdnebc list" );
        assertTrue( out.contains( "[CONSOLE] Configuration has been reloaded" ), out );
        // Each listed entry is followed by ", ", including the last.
        assertTrue( out.contains( "Blocked commands -----\n[CONSOLE] foo, bar, \n[CONSOLE] ----- Allowed commands -----\n[CONSOLE] baz, " ), out );
    }

    @Test
    void reloadOfMalformedConfigIsReportedAsFailure() throws Exception {
        this.start( "Steve" );
        // The flow list is never closed, so the YAML cannot be parsed.
        this.configure( "blocked: [foo\n" );
        String out = this.type( "cdnebc reload" );
        assertFalse( out.contains( "Configuration has been reloaded" ), out );
        // The test expects the parse failure to escape the reload command and reach the proxy's
        // generic error reply.
        assertTrue( out.contains( "[CONSOLE] An internal error occurred" ), out );
    }

    @Test
    void debugLogsWhatPlayersCommandsAreCheckedAgainst() throws Exception {
        this.configure( "enabled: true\nblocked: [foo]\n" );
        this.start( "Steve" );
        // The first /plugins runs before debug is on, the second after it.
        String out = this.type( "/plugins", "cdnebc debug true", "/plugins" );
        assertTrue( out.contains( "[CommandDoesNotExistBC] Debug: true" ), out );
        // Exactly one "Check plugins" line shows that nothing was logged before debug was switched
        // on.
        assertEquals( 1, out.split( "\\[CommandDoesNotExistBC] Check plugins", -1 ).length - 1, out );
        assertTrue( out.contains( "[CommandDoesNotExistBC] No match: foo" ), out );
    }

    @Test
    void playerWithoutEditPermissionChangesNothing() throws Exception {
        // Steve holds only cdnebc.list, so the four editing subcommands must be refused while list
        // still works.
        this.start( "Steve", "cdnebc.list" );
        String out = this.type( "/cdnebc add x", "/cdnebc remove x", "/cdnebc addallowed x", "/cdnebc removeallowed x", "/cdnebc list" );
        assertEquals( 4, out.split( "\\[Steve] You do not have permission to do that.", -1 ).length - 1, out );
        assertTrue( out.contains( "[Steve] ----- Blocked commands -----" ), out );
        // The refused edits must leave the default file byte for byte as written.
        assertEquals( Files.readString( Paths.get( "src/main/resources/config.yml" ) ), Files.readString( this.config() ) );
    }

    @Test
    void blockedCommandIsCancelledWhileAnotherPasses() throws Exception {
        this.start( "Steve" );
        // A blocked entry also catches the same command with arguments, so both /plugins lines are
        // refused while /help goes on.
        String out = this.type( "cdnebc add plugins", "/plugins", "/plugins x", "/help" );
        assertEquals( 2, out.split( "\\[Steve] This command is blocked.", -1 ).length - 1, out );
        assertTrue( out.contains( "[server] Steve passed on: /help" ), out );
        assertFalse( out.contains( "passed on: /plugins" ), out );
    }

    @Test
    void hideUnknownAnswersWithTheUnknownMessage() throws Exception {
        this.configure( "enabled: true\nhide-unknown: true\nblocked: [plugins]\n" );
        this.start( "Steve" );
        // hide-unknown swaps the blocked reply for the unknown-command text.
        assertTrue( this.type( "/plugins" ).contains( "[Steve] Unknown command. Type \"/help\" for help." ) );
    }

    @Test
    void allowedCommandPassesThoughBlocked() throws Exception {
        this.configure( "enabled: true\nblocked: [plugins, list]\nexempted: [list]\n" );
        this.start( "Steve" );
        // "list" passes because it is allowed. "plugins list" matches no allowed entry, so the
        // blocked entry plugins refuses it.
        String out = this.type( "/list", "/plugins list" );
        assertTrue( out.contains( "[server] Steve passed on: /list" ), out );
        assertFalse( out.contains( "passed on: /plugins list" ), out );
    }

    @Test
    void emptyEntryRefusesEveryCommandToPlayersWithoutBypass() throws Exception {
        // An entry '' in blocked refuses every command to a player lacking cdnebc.bypass.
        this.configure( "enabled: true\nblocked: ['']\n" );
        this.start( "Steve" );
        assertTrue( this.type( "/help" ).contains( "[Steve] You are not allowed to use commands here." ) );
    }

    @Test
    void emptyEntryLeavesBypassToTheBlockedList() throws Exception {
        this.configure( "enabled: true\nblocked: ['']\nmessages:\n  blocked: Blocked here\n" );
        // With cdnebc.bypass the block-all reply is skipped, but the same entry still matches
        // /help through the blocked list and gives the custom messages.blocked text.
        this.start( "Steve", "cdnebc.bypass" );
        String out = this.type( "/help" );
        assertFalse( out.contains( "You are not allowed to use commands here." ), out );
        assertTrue( out.contains( "[Steve] Blocked here" ), out );
    }

    @Test
    void disabledBlocksNothing() throws Exception {
        // With enabled false, onChat returns at once, so even a blocked command reaches the
        // server.
        this.configure( "enabled: false\nblocked: [plugins]\n" );
        this.start( "Steve" );
        assertTrue( this.type( "/plugins" ).contains( "[server] Steve passed on: /plugins" ) );
    }
}
