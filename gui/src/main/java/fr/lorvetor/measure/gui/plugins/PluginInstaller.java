/*
 * Installs a measure pack from a jar: it reads the jar's manifest, loads the class named by its
 * Main-Class attribute through a class loader over that jar, instantiates it as an
 * IMeasurePackPlugin and hands it to the main window. Progress goes to the window's status bar.
 * Each failure (an unreadable jar, a bad URL, a class that cannot be loaded, created or cast, or
 * no Main-Class) surfaces as a PluginInstallerException.
 */
package fr.lorvetor.measure.gui.plugins;

import com.jacksay.sgarnish.i18n.JckResourceBundle;

import fr.lorvetor.measure.gui.MainUI;
import fr.lorvetor.measure.sufflingplugin.IMeasurePackPlugin;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.MessageFormat;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class PluginInstaller {

    private File jar;
    private MainUI app;
    private final static Logger logger = LogManager.getLogManager().getLogger(PluginInstaller.class.getName());

    public PluginInstaller(File jar, MainUI app) {
        this.app = app;
        this.jar = jar;
    }

    public void install() throws PluginInstallerException {
        this.install(false);
    }

    public void install(boolean showParametersAfter) throws PluginInstallerException {

        app.getStatus().info(MessageFormat.format("Installation of ''{0}''...", jar.toString()));

        JarFile asJar;
        Manifest manifest;
        try {
            asJar = new JarFile(jar);
            manifest = asJar.getManifest();
            // The manifest is read before the jar is closed; loading classes later goes through
            // the URL class loader, not this JarFile.
            asJar.close();

        } catch (IOException ex) {
            throw new PluginInstallerException(MessageFormat.format(JckResourceBundle.get("exception.plugin_jar_io"), jar.getAbsolutePath()), ex);

        }

        // a jar without manifest has no main class
        String mainClass = manifest == null ? null : manifest.getMainAttributes().getValue(Attributes.Name.MAIN_CLASS);

        if (mainClass != null) {

            URLClassLoader cl;
            try {
                // The parent is this class's loader, so the plugin's classes see the same
                // IMeasurePackPlugin type and the cast below can succeed.
                cl = new URLClassLoader(new URL[]{jar.getAbsoluteFile().toURL()}, this.getClass().getClassLoader());
            } catch (MalformedURLException ex) {
                throw new PluginInstallerException(MessageFormat.format(ex.getMessage(), jar.getAbsolutePath()), ex);
            }

            IMeasurePackPlugin m;
            try {

                Class pl = cl.loadClass(mainClass);

                m = (IMeasurePackPlugin) pl.newInstance();
            } catch (Exception ex) {
                throw new PluginInstallerException(MessageFormat.format(JckResourceBundle.get("exception.plugin_invalid"), jar.getAbsolutePath()), ex);
            }

            app.getStatus().info(MessageFormat.format(JckResourceBundle.get("message.measure_loaded"), m.getName()));
            // Passes the caller's showParametersAfter flag through; install() sends false.
            app.addMeasurePlugin(m, showParametersAfter);
        } else {
            throw new PluginInstallerException(MessageFormat.format(JckResourceBundle.get("exception.plugin_invalid"), jar.getAbsolutePath()), null);
        }

    }
}
