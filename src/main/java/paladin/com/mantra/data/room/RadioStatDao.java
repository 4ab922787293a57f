/*
 * Read, insert, update and delete contract for RadioStatEntity rows; AppRoomDatabase_Impl supplies
 * RadioStatDao_Impl for it.
 */
package paladin.com.mantra.data.room;

import java.util.List;

import radiostat.RadioStatEntity;

public interface RadioStatDao {
    List<RadioStatEntity> getAll();
    RadioStatEntity getById(long id);
    void insert(RadioStatEntity radioStatEntity);
    void update(RadioStatEntity radioStatEntity);
    void delete(RadioStatEntity radioStatEntity);
}
