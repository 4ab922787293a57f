/*
 * Catalogue entry whose eight constructor values are final and whose only mutable part is path.
 * Every getter returns one of those nine fields unchanged, so two names for the same field always
 * agree, and changing what a field holds changes every name that reads it.
 */
package ui;

/**
 * One mantra of the catalogue (or the one mantra a radio channel plays). The screens read the same
 * value under several names: the name is also the title, the index also the number, key and id,
 * the sound name also the raw resource name and the stream URL, the file key also the text (the
 * name of its information pages), the URL also the download URL, the premium file name and the
 * product id, the folder it was downloaded to also the path, local path, folder path and base URL,
 * and the size also the file size.
 */
public class Mantra {

    private final String name;
    private final String duration;
    private final int type;
    private final String soundName;
    private final String fileKey;
    private final String url;
    private final int index;
    private final long size;
    /**
     * Starts as an empty string, not null, so the path getters return null only after a setter has
     * been given null.
     */
    private String path = "";

    /**
     * Type 0 is a downloadable mp3 (its URL, kept in a folder once downloaded); any other type is
     * a sound shipped with the app, found in res/raw under its sound name. The index is the
     * mantra's 0-based position in the catalogue.
     */
    public Mantra(String name, String duration, int type, String soundName, String fileKey, String url, int index, long size) {
        this.name = name;
        this.duration = duration;
        this.type = type;
        this.soundName = soundName;
        this.fileKey = fileKey;
        this.url = url;
        this.index = index;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return name;
    }

    public String getDuration() {
        return duration;
    }

    public int getType() {
        return type;
    }

    public int getSourceType() {
        return type;
    }

    public String getSoundName() {
        return soundName;
    }

    public String getRawName() {
        return soundName;
    }

    public String getStreamUrl() {
        return soundName;
    }

    public String getFileKey() {
        return fileKey;
    }

    public String getText() {
        return fileKey;
    }

    public String getUrl() {
        return url;
    }

    public String getDownloadUrl() {
        return url;
    }

    public String getPremiumFileName() {
        return url;
    }

    /**
     * getProductId and getPremiumFileName return the url field unchanged, so for every instance
     * they equal getUrl.
     */
    public String getProductId() {
        return url;
    }

    public int getIndex() {
        return index;
    }

    public int getNumber() {
        return index;
    }

    /**
     * getKey and getId return the 0-based index itself; MantraCategory's comment describes its
     * lists as holding index + 1, so the two numbers differ by one.
     */
    public int getKey() {
        return index;
    }

    public int getId() {
        return index;
    }

    public long getSize() {
        return size;
    }

    public long getFileSize() {
        return size;
    }

    public String getPath() {
        return path;
    }

    public String getLocalPath() {
        return path;
    }

    public String getFolderPath() {
        return path;
    }

    public String getFolder() {
        return path;
    }

    public String getBaseUrl() {
        return path;
    }

    /**
     * setPath and setLocalPath write the same field, so whichever is called last wins, whatever
     * name each caller used.
     */
    public void setPath(String path) {
        this.path = path;
    }

    public void setLocalPath(String path) {
        this.path = path;
    }
}
