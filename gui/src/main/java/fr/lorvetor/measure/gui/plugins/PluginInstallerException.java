/*
 * Checked failure carrying a message and a cause, which may be null.
 */
package fr.lorvetor.measure.gui.plugins;

public class PluginInstallerException extends Exception {

    public PluginInstallerException(String message, Throwable cause) {
        super(message, cause);
    }
}
