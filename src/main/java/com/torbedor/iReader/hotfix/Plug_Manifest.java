package com.torbedor.iReader.hotfix;

/**
 * Description of an installed plug-in (a diff package): its id, version and where it is installed.
 */
public class Plug_Manifest {

    private final String id;
    private final double version;
    private final String path;

    public Plug_Manifest(String id, double version, String path) {
        this.id = id;
        this.version = version;
        this.path = path;
    }

    public String getId() {
        return id;
    }

    public double getVersion() {
        return version;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return id + " " + version + (path == null ? "" : " " + path);
    }
}
