/*
 * Plain data holder that RadioStatDao_Impl binds to and fills from RadioStat rows.
 */
package radiostat;

/**
 * One queued radio listening record (table RadioStat): its JSON payload, and whether it has been
 * sent and waits for the server's answer (column to_delete).
 */
public class RadioStatEntity {

    /**
     * Stays 0 on a new record, since insert never writes the generated id back into the object.
     */
    public long id;

    // The record as JSON text (column json).
    public String payload;

    // True while the record is part of a batch the server has not answered yet (column to_delete).
    public boolean pending;

    public RadioStatEntity() {
    }

    public RadioStatEntity(String payload) {
        this.payload = payload;
    }
}
