package push

/**
 * The push message the user clicked, saved as JSON under the code "clicked_push_message".
 */
data class SelectedPushMessage(val serverId: String, val typeId: String, val type: String)
