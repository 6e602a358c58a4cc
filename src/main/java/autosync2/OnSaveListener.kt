/*
 * Callback that RefDao invokes with each RefEntry after it is saved.
 */
package autosync2

interface OnSaveListener {

  fun onSaved(value: RefEntry)

}
