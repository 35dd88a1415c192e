package FenvoZa;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 *  JarClassLoader is a URL class loader that loads the classes contained
 *  in the jar itself and delegates all other classes to the parent
 *  class loader.
 */
class JarClassLoader extends URLClassLoader {

    /**
     * Names of every non-directory entry in the jar; they decide which classes this loader defines
     * itself.
     */
    private Set jarEntries;

    /**
     * Constructor.
     * @param jarFileName the name of the jarfile
     * @param parent the parent class loader
     * @throws IOException if an error occued opening the jar file
     */
    public JarClassLoader(final String jarFileName, final ClassLoader parent)
    throws IOException {
        super(new URL[] {new File(jarFileName).toURL() }, parent);
        loadJarEntries(jarFileName);
    }


    /**
     * Loads the entries in the jar and saves them.
     * @param jarFileName the name of the jar file to load
     * @throws IOException if an error occurs opening the jar file
     */
    private void loadJarEntries(final String jarFileName) throws IOException  {
        jarEntries = Collections.synchronizedSet(new HashSet());
        JarFile jar = new JarFile(jarFileName);
        try {
            for (Enumeration e = jar.entries(); e.hasMoreElements(); ) {
                JarEntry entry = (JarEntry) e.nextElement();
                if (!entry.isDirectory()) {
                    jarEntries.add(entry.getName());
                }
            }
        } finally {
            // Closed even if reading the entries fails; only the names are kept, and class bytes
            // are loaded through the URL.
            jar.close();
        }
    }

    /**
     * Returns the resource path for a classname.
     * @param name the class name
     * @return the corresponding resource name
     */
    private String toResourcePath(final String name) {
        // Example: "a.b.C" becomes "a/b/C.class"; a nested "a.B$C" becomes "a/B$C.class".
        return name.replace('.', '/') + ".class";
    }

    /**
     * Loads classes of the jar itself, delegates all others to the parent.
     * @param name the name of the class to load
     * @param resolve true if the class must be resolved
     * @return the loaded Class
     * @throws ClassNotFoundException if the class could not be loaded
     */
    @Override
    public synchronized Class loadClass(final String name, final boolean resolve)
            throws ClassNotFoundException {
        // Classes not in the jar use the usual parent-first delegation; classes in it are found
        // here first, even when the parent also has them.
        if (!jarEntries.contains(toResourcePath(name))) {
            return super.loadClass(name, resolve);
        }
        // First check if it's already loaded
        Class theClass = findLoadedClass(name);
        // findClass runs only when this loader has not already defined the class, since defining
        // it twice fails.
        theClass = (theClass == null) ? findClass(name) : theClass;
        if (theClass != null && resolve) {
            resolveClass(theClass);
        }
        return theClass;
    }
}
