/*
 * Runs one of two fixed commands and returns its standard output as a list of lines. execute takes
 * the argument array from the Command constant and hands it to runCommand.
 */
package root.detect.shell;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ShellCommandRunner {
    public enum Command {

        /**
         * Arguments are passed as an array, so each element reaches the program as one argument
         * with no shell parsing.
         */
        check_su_binary(new String[] { "/system/xbin/which", "su" }),
        get_all_apps(new String[] { "pm", "list", "packages" });

        String[] command;
        Command(String[] command){
            this.command=command;
        }
    }

    public ArrayList<String> execute(Command command){
        ArrayList<String> commandOutput = runCommand(command.command);
        return commandOutput;
    }
    public ArrayList<String> runCommand(String[] command) {
        Process process = null;
        ArrayList<String> output = new ArrayList<String>();
        try {
            process = Runtime.getRuntime().exec(command);
        } catch (Exception e) {
            // Null rather than an empty list tells callers the command could not start; the checks
            // shown treat that as a pass.
            return null;
        }
        BufferedReader commandOutput = new BufferedReader(
                new InputStreamReader(process.getInputStream()));
        try {
            String currentLine = null;
            // Reads until end of stream, which waits for the process to close its output; a read
            // error keeps the lines read so far.
            while ((currentLine = commandOutput.readLine()) != null) {
                output.add(currentLine);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also closes the process's streams.
        process.destroy();
        return output;
    }
}
