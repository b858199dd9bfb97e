/*
 * A proxy command whose name, subcommand words, permission nodes and reply texts all come from the
 * static messages table, which is filled once when the class loads. execute reads the first
 * argument and hands the whole argument array to one handler for debug, reload, listing, or adding
 * and removing blocked or allowed commands. Each handler checks a permission before it acts and
 * then reads or changes the lists held by the plugin's configManager. The debug handler writes a
 * static flag on the plugin class instead, so the flag is shared by every caller.
 */
package com.welvinia.commanddoesnotexistbc;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;

class WordListCommand extends Command {
    /**
     * Used only to reach configManager, which holds the lists and the reload operation.
     */
    private CommandDoesNotExistBC plugin;

    /**
     * Picks a colour from the sender's permission: aqua if the sender holds it, gray if not.
     */
    private ChatColor getPermissionColor(CommandSender sender, String permission) {
        return sender.hasPermission(permission) ? ChatColor.AQUA : ChatColor.GRAY;
    }

    private boolean checkPermission(CommandSender sender, String permission) {

        return sender.hasPermission(permission);
    }

    WordListCommand(CommandDoesNotExistBC plugin) {

        // The table entry becomes the command name; the static initializer has already run by the
        // time any instance is built, so the array is filled here.
        super(messages[45]);
        this.plugin = plugin;
    }

    public void execute(CommandSender sender, String[] args) {

        // && binds tighter than ||, so help is shown for no arguments or for exactly one argument
        // equal, ignoring case, to the help word; a longer argument list starting with that word
        // falls through to dispatch.
        if (args == null || args.length == 0 || args.length == 1
                && args[0].equalsIgnoreCase(messages[10])) {
            this.sendHelp(sender);
            return;
        }
        // Only the subcommand is lowercased and then compared with equals, so a table entry with
        // an uppercase letter could never match; an unknown subcommand matches no branch and gets
        // no reply.
        String sub = args[0].toLowerCase();
        if (sub.equals(messages[1])) {
            this.setDebug(sender, args);
        } else if (sub.equals(messages[50])) {
            this.reloadConfig(sender, args);
        } else if (sub.equals(messages[25])) {
            this.listEntries(sender, args);
        } else if (sub.equals(messages[9])) {
            this.addBlockedCommands(sender, args);
        } else if (sub.equals(messages[13])) {
            this.removeBlockedCommands(sender, args);
        } else if (sub.equals(messages[42])) {
            this.addAllowedCommands(sender, args);
        } else if (sub.equals(messages[31])) {
            this.removeAllowedCommands(sender, args);
        }
    }

    /**
     * Sends a header and a usage line, then one line per subcommand, each sent only when the
     * sender holds that line's permission; four of the lines depend on the same permission.
     */
    private void sendHelp(CommandSender sender) {

        sender.sendMessage(messages[53] + ChatColor.YELLOW + ""
                + ChatColor.GREEN + messages[41] + ChatColor.YELLOW +
                messages[14] + ChatColor.RESET + messages[15]);

        sender.sendMessage(messages[36] + ChatColor.AQUA + messages[54]);

        if (this.checkPermission(sender, messages[32])) {
            sender.sendMessage(messages[11] + this.getPermissionColor(sender, messages[32]) + messages[24]);
        }
        if (this.checkPermission(sender, messages[28])) {
            sender.sendMessage(messages[11] + this.getPermissionColor(sender, messages[28]) + messages[5]);
        }
        if (this.checkPermission(sender, messages[29])) {
            sender.sendMessage(messages[11] + this.getPermissionColor(sender, messages[29]) + messages[0]);
        }
        if (this.checkPermission(sender, messages[29])) {
            sender.sendMessage(messages[11] + this.getPermissionColor(sender, messages[29]) + messages[30]);
        }
        if (this.checkPermission(sender, messages[29])) {
            sender.sendMessage(messages[11] + this.getPermissionColor(sender, messages[29]) + messages[17]);
        }
        if (this.checkPermission(sender, messages[29])) {
            sender.sendMessage(messages[11] + this.getPermissionColor(sender, messages[29]) + messages[33]);
        }
    }

    /**
     * Returns without any reply if the permission is missing, if no value follows the first
     * argument, or if the first argument is not the expected word.
     */
    private void setDebug(CommandSender sender, String[] args) {

        if (!this.checkPermission(sender, messages[20]))
            return;
        if (args.length <= 1)
            return;
        if (!args[0].equalsIgnoreCase(messages[34]))
            return;
        // parseBoolean yields true only for "true" in any case; "yes", "1" or a typo all switch
        // debug off.
        CommandDoesNotExistBC.debug = Boolean.parseBoolean(args[1]);
        CommandDoesNotExistBC.logger.info(messages[8] + CommandDoesNotExistBC.debug);
    }

    /**
     * Without the permission this returns silently, unlike the add and remove handlers, which
     * reply with an error.
     */
    private void reloadConfig(CommandSender sender, String[] args) {

        if (!checkPermission(sender, messages[35]))
            return;
        this.plugin.configManager.reload();
        sender.sendMessage(ChatColor.AQUA + messages[49]);
    }

    /**
     * Sends the blocked list and then the allowed list, each as one chat message under its own
     * header.
     */
    private void listEntries(CommandSender sender, String[] args) {

        if (!checkPermission(sender, messages[6]))
            return;
        sender.sendMessage(messages[37] + ChatColor.YELLOW +
                "" + ChatColor.GREEN + messages[21] + ChatColor.YELLOW + messages[40]
                + ChatColor.RESET + messages[48]);
        StringBuilder sb = new StringBuilder();
        for (String s : plugin.configManager.blockedCommands) {

            // The separator follows every entry, the last one included; an empty list produces an
            // empty message.
            sb.append(ChatColor.YELLOW + s).append(ChatColor.RESET + messages[46]);
        }
        sender.sendMessage(sb.toString());
        sender.sendMessage(messages[53] + ChatColor.YELLOW + ""
                + ChatColor.GREEN + messages[38] + ChatColor.YELLOW +
                messages[14] + ChatColor.RESET + messages[15]);

        // A fresh builder keeps the blocked entries out of the allowed-list message.
        sb = new StringBuilder();
        for (String s : plugin.configManager.allowedCommands) {

            sb.append(ChatColor.YELLOW + s).append(ChatColor.RESET + messages[58]);
        }
        sender.sendMessage(sb.toString());
    }

    /**
     * Handles each argument after the subcommand in turn, so one call can add several commands;
     * with no further arguments nothing is sent.
     */
    private void addBlockedCommands(CommandSender sender, String[] args) {

        if (this.checkPermission(sender, messages[29])) {
            for (int i = 1; i < args.length; i++) {
                // Underscores stand for spaces, so "foo_bar" is stored as the two-word command
                // "foo bar".
                String cmd = args[i].replace("_", " ");
                // A null match means no existing blocked entry covers this command; otherwise the
                // duplicate is reported and skipped.
                if (this.plugin.configManager.matchBlockedCommand(cmd) == null) {
                    if (this.plugin.configManager.addBlockedCommand(cmd)) {
                        sender.sendMessage(ChatColor.AQUA + messages[56] + ChatColor.YELLOW + cmd + ChatColor.AQUA + messages[16]);
                    } else {
                        sender.sendMessage(ChatColor.RED + messages[51] + cmd);
                    }
                } else
                    sender.sendMessage(ChatColor.RED + messages[22] + cmd + messages[26]);
            }
        } else
            sender.sendMessage(ChatColor.RED + messages[23]);
    }

    /**
     * Removes each listed argument if a blocked entry matches it, reporting each one as removed,
     * failed or not found.
     */
    private void removeBlockedCommands(CommandSender sender, String[] args) {

        if (this.checkPermission(sender, messages[29])) {
            for (int i = 1; i < args.length; i++) {
                // Unlike adding, the argument is used as typed, with no underscore-to-space
                // replacement.
                if (this.plugin.configManager.matchBlockedCommand(args[i]) != null) {
                    if (this.plugin.configManager.removeBlockedCommand(args[i])) {
                        sender.sendMessage(ChatColor.AQUA + messages[43] + ChatColor.YELLOW + args[i] + ChatColor.AQUA + messages[59]);
                    } else {
                        sender.sendMessage(ChatColor.RED + messages[52] + args[i]);
                    }
                } else {
                    sender.sendMessage(ChatColor.RED + messages[19] + args[i] + messages[44]);
                }
            }
        } else {
            sender.sendMessage(ChatColor.RED + messages[23]);
        }
    }

    /**
     * This handler checks a different permission from the blocked-list handlers and sends its own
     * denial text.
     */
    private void addAllowedCommands(CommandSender sender, String[] args) {

        if (this.checkPermission(sender, messages[7])) {
            for (int i = 1; i < args.length; i++) {
                // An entry that is already allowed is reported and not added again, so the list
                // gets no duplicates from this path.
                if (plugin.configManager.isAllowedCommand(args[i])) {
                    sender.sendMessage(ChatColor.RED + messages[60] + args[i] + messages[3]);
                } else if (this.plugin.configManager.addAllowedCommand(args[i])) {

                    sender.sendMessage(ChatColor.AQUA + messages[2] + ChatColor.YELLOW + args[i] + ChatColor.AQUA + messages[57]);
                } else {
                    sender.sendMessage(ChatColor.RED + messages[12] + args[i]);
                }
            }
        } else {
            sender.sendMessage(ChatColor.RED + messages[55]);
        }
    }

    /**
     * The not-allowed check runs first, so removeAllowedCommand is only called for entries that
     * isAllowedCommand accepts.
     */
    private void removeAllowedCommands(CommandSender sender, String[] args) {

        if (this.checkPermission(sender, messages[29])) {
            for (int i = 1; i < args.length; i++) {
                if (!plugin.configManager.isAllowedCommand(args[i])) {
                    sender.sendMessage(ChatColor.RED + messages[47] + args[i] + messages[39]);
                } else if (this.plugin.configManager.removeAllowedCommand(args[i])) {
                    sender.sendMessage(ChatColor.AQUA + messages[4] + ChatColor.YELLOW + args[i] + ChatColor.AQUA + messages[18]);
                } else {
                    sender.sendMessage(ChatColor.RED + messages[27] + args[i]);
                }
            }
        } else
            sender.sendMessage(ChatColor.RED + messages[23]);
    }

    /**
     * Read by index throughout the class; each index must stay below the 61 slots filled in the
     * block below.
     */
    static final private String[] messages;

    // Decodes the message table: two length-prefixed, XOR-masked data strings.
    static {
        // Each decoded piece fills the next slot in order, so the index of every message depends
        // on where its piece sits in the two strings.
        String[] m = new String[61];
        int i = 0;
        String s0 = "\010Je`pv-GFle>.p\006\005/$}j,DDbop)!EF`j49n\000\\sm$/nw\013gk\"j/\010Xqe3/nAErm4/nI\013bk='/FO(\005LNcq7\006iOea4j\024\010Br$1&<MJe}p+\"DDva4d\010zNlk&/*\010-\010Ghw$jc\010Xik'j:@N!f<%-CNe$1$*\010Jmh?=+L\013bk='/FOr\013KOoa2)`DBrp\013KOoa2)`MOhp\007lNcq7pn\003IOe\004@Nmt\007\007Hej5(-\016kDth4j G_!e4.n\006ZNlk&/\001\010\005\005\006,)}\031\010_n$$\"+\010Imk3!+L\013bk='/FOr*B\010Je`1&\"G\\d`pv-GFle>.p\006\005/$}j M]dvp(\"GHj$3%#EJo`#j:@Ju$3% \\Jhjp>&MXd\033\010Msk=j:@N!e<&!_Ne$3%#EJo`#d\010kDli1$*\010\014KOoa2)`LNcq7\020jGng;/*\010Hni=+ LX\010kDli1$*\010&qDt$4%nFDu$8+8M\013qa\"''[Xhk>j:G\013ekp>&I_/\033\010Ydh?+*\010\006!v5&!IO!g?$(AL/}=&\004DBrp\024\010Br$1&<MJe}p(\"GHja4d\021kDth4j G_!v5'!^N!\013KOoa2)`DBrp\013KOoa2)`MOhp'\010Ydi?<+\010\027bk='/FO?*~dn\005\013tj2&!K@!g?'#IEew\015ZNlk&//DGns5.\015KOoa2)`ZNmk1.@\010Ydi?<+IGmk'/*\010\027bk='/FO?*~dn\005\013ue;/nKDli1$*[\013nb6j:@N!e<&!_Ne$<#=\\\005LNcq7\015KOoa2)`ZNmk1.\007}X`c5pn\006\005\006,)}j\020iGmk'/*\010Hni=+ LX\020\010Br$>%:\010Jmh?=+L\005\001\010\004`Nmt\012IOee<&!_Ne\010zNlk&/*\010\020\010Br$>%:\010Imk3!+L\005\006KOoa2)\002\004\013\010kDli1$*\010\005\005\006,)}";
        int limit = s0.length();
        // The first piece's length is given here rather than read from the string; as a char, 'I'
        // is 73.
        int skip = 'I';
        // Starting at -1 lets the increment at the top of the loop land on index 0 for the first
        // piece and, later, step past each length character.
        int start = -1;
        boolean secondPart = false;

        for (;;) {
            start += 1;
            // For the first piece, start is 0 and the substring covers positions 0 to 72; start
            // then becomes 73, and the character there gives the next piece's length.
            char[] piece = s0.substring(start, start + skip).toCharArray();
            int bi = 0;
            // The do-while handles index 0 before it tests the length, so every piece must hold at
            // least one character.
            do {
                // Position modulo 7 picks one of seven mask values, so the mask repeats every
                // seven characters within a piece and starts over for each piece.
                int xor = bi % 7;
                if (xor == 0) {
                    xor = 40;
                } else if (xor == 1) {
                    xor = 43;
                } else if (xor == 2) {
                    xor = 1;
                } else if (xor == 3) {
                    xor = 4;
                } else if (xor == 4) {
                    xor = 80;
                } else if (xor == 5) {
                    xor = 74;
                } else {
                    xor = 78;
                }
                piece[bi] = (char) (piece[bi] ^ xor);
                bi++;
            } while (bi < piece.length);
            // Interning makes equal decoded texts share one String instance.
            m[i++] = new String(piece).intern();
            start += skip;
            // When start reaches the end of the current string, no length character remains and
            // that string is finished.
            if (start < limit) {
                skip = s0.charAt(start);
                continue;
            }
            // After the second string is used up the loop ends; otherwise the same steps restart
            // on the second string.
            if (secondPart)
                break;
            secondPart = true;
            s0 = "kDob9-;ZJum?$n@Jr$2/+F\013sa<%/LNe\006ZNmk1.\016kDth4j G_!e4.n\021kDth4j G_!v5'!^N!\006\005\006,)}j!\007Hej5(-\010\027rq2)!EF`j4tnsHni=+ L\005/*\015&qDt$4%nFDu$8+8M\013qa\"''[Xhk>j:G\013ekp>&I_/\006iOea4j\031\010_n$$\"+\010Jmh?=+L\013bk='/FOr*\002\004\013\033\010Msk=j:@N!f<%-CNe$3%#EJo`#d\010kDli1$*\010";
            limit = s0.length();
            skip = '\u001f';
            start = -1;
        }

        // The field is set once, after every slot is filled.
        messages = m;
    }
}
