package com.dj.cihuai.zipdict;

/**
 * A dictionary packed as a zip: an index (header, index names and offsets, an optional extra
 * index) and data sets (2-byte values, a char table and entry names). Subclasses read the entries;
 * this class names them and keeps what was read.
 */
public abstract class DictInfo {

    private final String dirPath;

    protected Integer[] valueTable;
    protected char[] charTable;
    protected String[] entryNames;
    protected int[] indexOffsets;
    protected String[] indexNames;
    protected String[] extraIndexNames;
    protected int[] extraIndexOffsets;

    private int indexHeader;
    private boolean indexLoaded;
    private boolean extraIndexLoaded;
    private boolean dataLoaded;

    /** dirPath: the folder the dictionary is unpacked into, ending with a separator. */
    protected DictInfo(String dirPath) {
        this.dirPath = dirPath;
    }

    /** Loads the primary data set; 0 on success, a negative code otherwise. */
    protected abstract int loadPrimaryData(int pos);

    /** Loads the secondary data set; 0 on success, a negative code otherwise. */
    public abstract int loadSecondaryData(int offset);

    public String getDirPath() {
        return dirPath;
    }

    protected String getIndexHeaderPath() {
        return "index/header";
    }

    protected String getIndexNamesPath() {
        return "index/names";
    }

    protected String getIndexOffsetsPath() {
        return "index/offsets";
    }

    protected String getExtraIndexNamesPath() {
        return "index/extra_names";
    }

    protected String getExtraIndexOffsetsPath() {
        return "index/extra_offsets";
    }

    protected String getPrimaryValuesPath() {
        return "primary/values";
    }

    protected String getPrimaryCharsPath() {
        return "primary/chars";
    }

    protected String getPrimaryNamesPath() {
        return "primary/names";
    }

    protected String getSecondaryValuesPath() {
        return "secondary/values";
    }

    protected String getSecondaryCharsPath() {
        return "secondary/chars";
    }

    protected String getSecondaryNamesPath() {
        return "secondary/names";
    }

    protected void setIndexHeader(int header) {
        indexHeader = header;
    }

    public int getIndexHeader() {
        return indexHeader;
    }

    protected void setIndexLoaded(boolean loaded) {
        indexLoaded = loaded;
    }

    public boolean isIndexLoaded() {
        return indexLoaded;
    }

    protected void setExtraIndexLoaded(boolean loaded) {
        extraIndexLoaded = loaded;
    }

    public boolean isExtraIndexLoaded() {
        return extraIndexLoaded;
    }

    protected void setDataLoaded(boolean loaded) {
        dataLoaded = loaded;
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }
}
