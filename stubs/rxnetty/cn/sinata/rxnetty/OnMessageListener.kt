// Stand-in for the rxnetty socket library: the listener that receives each pushed message.
package cn.sinata.rxnetty

interface OnMessageListener {
    /** One received line (a JSON message), called on the socket's reader thread. */
    fun onMessageReceived(message: String?)
}
