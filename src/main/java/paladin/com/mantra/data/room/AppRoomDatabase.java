/*
 * Room database base declaring one DAO accessor, implemented by AppRoomDatabase_Impl.
 */
package paladin.com.mantra.data.room;

import androidx.room.RoomDatabase;

public abstract class AppRoomDatabase extends RoomDatabase {
    public abstract RadioStatDao getRadioStatDao();
}
