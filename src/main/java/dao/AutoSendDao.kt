package dao

/** The Room DAO over auto_send_setting; the database hands it out as its TrackDao. */
interface AutoSendDao : TrackDao
