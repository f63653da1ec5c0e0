// Stand-in for the rxnetty socket library: NettyClient, a TCP client for line-delimited JSON (one UTF-8 message per line).
package cn.sinata.rxnetty

import android.content.Context
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

class NettyClient private constructor() {
    fun interface OnConnectListener {
        fun onConnected()
    }

    companion object {
        private val instance = NettyClient()

        @JvmStatic
        fun getInstance(): NettyClient = instance
    }

    private var host: String? = null
    private var port = 0
    @Volatile
    private var socket: Socket? = null
    private val connecting = AtomicBoolean(false)
    private val listeners = CopyOnWriteArrayList<OnMessageListener>()
    @Volatile
    private var connectListener: OnConnectListener? = null
    private val writer = Executors.newSingleThreadExecutor { r -> Thread(r, "NettyClient-writer").apply { isDaemon = true } }

    /** Keeps the server address and connects on a background thread. */
    fun init(ctx: Context, host: String, port: Int, flag: Boolean) {
        // One init per app start: it replaces the previous start's connection and listeners.
        listeners.clear()
        socket?.let { close(it) }
        this.host = host
        this.port = port
        connect()
    }

    /** Connects if not connected. */
    fun startService() {
        if (!isConnected()) connect()
    }

    /** Reconnects if the socket is closed. */
    fun checkNettyState() {
        if (!isConnected()) connect()
    }

    fun addOnMessageListener(listener: OnMessageListener) {
        listeners.add(listener)
    }

    /** [listener] is called on the connecting thread each time a connection is made. */
    fun setOnConnectListener(listener: OnConnectListener) {
        connectListener = listener
    }

    /** Writes [message] and a newline, in order, on a background thread. */
    fun sendMessage(message: String) {
        writer.execute {
            val s = socket
            if (s == null) {
                System.err.println("NettyClient: not connected, message dropped")
                return@execute
            }
            try {
                s.getOutputStream().apply {
                    write((message + "\n").toByteArray(Charsets.UTF_8))
                    flush()
                }
            } catch (e: IOException) {
                System.err.println("NettyClient: send failed: $e")
                close(s)
            }
        }
    }

    private fun isConnected() = socket?.let { it.isConnected && !it.isClosed } == true

    private fun connect() {
        val h = host ?: return
        if (!connecting.compareAndSet(false, true)) return
        Thread({ run(h, port) }, "NettyClient-reader").apply { isDaemon = true }.start()
    }

    /** Connects, then hands every received line to the listeners until the connection ends. */
    private fun run(h: String, p: Int) {
        val s = Socket()
        try {
            s.connect(InetSocketAddress(h, p), 10_000)
        } catch (e: IOException) {
            System.err.println("NettyClient: connect to $h:$p failed: $e")
            connecting.set(false)
            return
        }
        socket = s
        connecting.set(false)
        try {
            connectListener?.onConnected()
        } catch (e: RuntimeException) {
            System.err.println("NettyClient: connect listener failed: $e")
        }
        try {
            val reader = s.getInputStream().bufferedReader(Charsets.UTF_8)
            while (true) {
                val line = reader.readLine() ?: break
                listeners.forEach { it.onMessageReceived(line) }
            }
        } catch (e: IOException) {
            System.err.println("NettyClient: connection lost: $e")
        } finally {
            close(s)
        }
    }

    private fun close(s: Socket) {
        try {
            s.close()
        } catch (e: IOException) {
        }
        if (socket === s) socket = null
    }
}
