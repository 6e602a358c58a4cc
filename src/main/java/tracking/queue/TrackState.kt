package tracking.queue

/**
 * A state of the tracking for its notification. No state is set; the notification is built from
 * the last track alone.
 */
class TrackState
