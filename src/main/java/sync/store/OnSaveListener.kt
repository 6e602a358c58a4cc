/*
 * Callback for a record that has just been stored.
 */
package sync.store

/**
 * RecordStore calls this synchronously after the record is saved and catches anything it throws.
 */
interface OnSaveListener {

    fun onSave(value: SyncRecord)

}
