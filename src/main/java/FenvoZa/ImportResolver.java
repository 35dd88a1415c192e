/*
 * Resolves script element names for one scope by trying the prefixed imports first, then every
 * imported library, then the parent resolver. addImport fills two lists that resolve later reads:
 * the distinct libraries in first-import order, and one entry per named import.
 */
package FenvoZa;

import java.util.Vector;

class ImportResolver implements NameResolver {

    /**
     * Named imports in the order added. resolveImport scans them newest first, so a later import
     * with the same prefix wins.
     */
    private Vector importEntries;
    private Vector libraries;
    private Library libraryFactory;
    private NameResolver parent;

    public ImportResolver(NameResolver parent, Library libraryFactory) {
        importEntries = new Vector();
        libraries = new Vector();
        this.parent = parent;
        this.libraryFactory = libraryFactory;
    }

    @Override
    public void addImport(String library, String identifier, String prefix) throws HttpException {
        // An unknown library name fails the whole import and records nothing.
        Library lib = libraryFactory.getLibrary(library);
        if (lib == null) {
            throw new HttpException("rsb:import", "Could not find the library '" + library + "'.");
        }
        // Importing one library twice, even under different prefixes, keeps a single copy in the
        // search list.
        if (!libraries.contains(lib)) {
            libraries.add(lib);
        }
        if (prefix == null) prefix = "";
        // With an empty identifier, only the library is recorded, and its names are reached
        // through findInLibraries.
        if (!TextUtils.isEmpty(identifier)) {
            importEntries.add(new ImportEntry(prefix, identifier, lib));
        }
    }

    private ScriptElement findInLibraries(String identifier, int type) throws HttpException {
        ScriptElement e;
        for (int i = 0; i < libraries.size(); i++) {
            e = ((Library)libraries.get(i)).find(identifier, type);
            if (e != null) return e;
        }
        return null;
    }

    @Override
    public ScriptElement resolve(String identifier, int type) throws HttpException {
        ScriptElement e = null;
        String alias = "";
        String name = identifier;

        // Only the first dot splits: "m.a.b" gives alias "m" and name "a.b". A leading dot (pos 0)
        // or no dot leaves the alias empty and the name whole.
        int pos = identifier.indexOf('.');
        if (pos > 0) {
            alias = identifier.substring(0, pos);
            name = identifier.substring(pos + 1);
        }

        // check import statements
        if (alias != null) {
            e = resolveImport(alias, name, type);
        }

        // check library
        if (e == null) {
            // Libraries are searched with the full, unsplit identifier.
            e = findInLibraries(identifier, type);
        }

        // check parent entries
        if (e == null) {
            e = parent.resolve(identifier, type);
        }

        return e;
    }


    private ScriptElement resolveImport(String prefix, String identifier, int type) throws HttpException {
        for (int i = importEntries.size() - 1; i >= 0; i--) {
            ImportEntry entry = (ImportEntry)importEntries.get(i);
            if (entry.alias.equals(prefix)) {
                // For an entry with alias "m" and name "util", the call m.f is looked up as
                // "util.f" in that entry's library.
                String qualifiedName = entry.name + "." + identifier;
                ScriptElement e = entry.library.find(qualifiedName, type);
                if (e != null) return e;
            }
        }
        return null;
    }

    class ImportEntry {

        public Library library;
        public String name;
        public String alias;

        public ImportEntry(String alias, String name, Library library) {
            this.alias = alias;
            this.name = name;
            this.library = library;
        }

    }

}
