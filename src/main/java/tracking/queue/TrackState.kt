package tracking.queue

/**
 * A state of the tracking for its notification. The code only names it: no state is ever set, so
 * the notification is built from the last track alone.
 */
class TrackState
