package tracking.queue

import app.gps.model.GpsTrackSetting
import app.gps.model.ServerConfig

/** A body of track batches that a server's queue took: what to delete, or to post directly, later. */
class GpsTrackingQueueRequest(val server: ServerConfig, val trackSetting: GpsTrackSetting, val body: List<Map<String, String>>, val requestIds: List<String>)
