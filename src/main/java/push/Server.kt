package push

/**
 * One server of the list saved under the code "servers"; the push token is sent to serverUrl
 * with token as the server's own token.
 */
class Server(val serverId: String, val serverUrl: String?, val token: String?)
