package com.hp.cmx.tokengeneration;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;

/**
 * Opens a URL in the desktop's browser: through java.awt.Desktop where it can browse, otherwise
 * through the platform's opener command found on the PATH.
 */
public final class DesktopApi {

    private DesktopApi() {
    }

    /**
     * @throws IOException when neither Desktop nor an opener command can open the URL
     */
    public static void browse(URI uri) throws IOException {
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            try {
                Desktop.getDesktop().browse(uri);
                return;
            } catch (IOException | UnsupportedOperationException e) {
                // falls back to the opener command
            }
        }
        String os = System.getProperty("os.name").toLowerCase();
        String[] command;
        if (os.contains("win")) {
            command = new String[] {"rundll32", "url.dll,FileProtocolHandler", uri.toString()};
        } else if (os.contains("mac")) {
            command = new String[] {"open", uri.toString()};
        } else {
            command = new String[] {"xdg-open", uri.toString()};
        }
        if (!onPath(command[0])) {
            throw new IOException("No browser could be opened for " + uri + ": " + command[0] + " is not on the PATH");
        }
        new ProcessBuilder(command).inheritIO().start();
    }

    private static boolean onPath(String program) {
        String path = System.getenv("PATH");
        if (path == null) {
            return false;
        }
        for (String dir : path.split(File.pathSeparator)) {
            if (new File(dir, program).canExecute() || new File(dir, program + ".exe").canExecute()) {
                return true;
            }
        }
        return false;
    }
}
