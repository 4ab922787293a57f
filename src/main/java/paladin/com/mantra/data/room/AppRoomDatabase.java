package paladin.com.mantra.data.room;

import i6.u_2;

/**
 * The DAO accessor is implemented by AppRoomDatabase_Impl, which creates it lazily.
 */
public abstract class AppRoomDatabase extends u_2 {
    public abstract RadioStatDao getRadioStatDao();
}
