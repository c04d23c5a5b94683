/*
 * Runs a command by starting su or sh and writing the command to the shell's standard input, then
 * gathers its output, error text and exit code into a CommandResult.
 */
package com.telriria.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ShellUtils {

    /** Root permission: su runs a command with exit code 0. */
    public static boolean checkRootPermission() {
        // Exit code 0 needs a working su; if starting su throws, result keeps its -1 and this
        // returns false.
        return execCommand("echo root", true).result == 0;
    }

    /** Runs the command through su when isRoot, else through sh. */
    public static CommandResult execCommand(String command, boolean isRoot) {
        CommandResult commandResult = new CommandResult();
        try {
            Process process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            OutputStream os = process.getOutputStream();
            // The added exit line ends the shell after the command, so the reads and the waitFor
            // below can finish.
            os.write((command + "\nexit\n").getBytes());
            os.close();
            commandResult.successMsg = read(process.getInputStream());
            commandResult.errorMsg = read(process.getErrorStream());
            commandResult.result = process.waitFor();
        } catch (Exception e) {
            // Failures are only logged, so any field not yet set keeps its default, and result
            // stays -1.
            LL.e("TAG", "命令执行失败: " + e);
        }
        return commandResult;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        // Decodes with the platform's default charset.
        return out.toString();
    }

    public static class CommandResult {
        /** The exit code, -1 when the command could not run. */
        public int result = -1;
        public String successMsg;
        public String errorMsg;
    }
}
